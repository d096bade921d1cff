// Stand-in for the terminal emulator's panel: the output is printed, so there is nothing to scroll.
package com.jediterm.terminal.ui

class TerminalPanel {
    fun scrollToShowAllOutput() {}
}
