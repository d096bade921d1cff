// Stand-in for the Terminal's widget interface: a tab that runs the command lines sent to it.
package com.intellij.terminal.ui

interface TerminalWidget {
    fun sendCommandToExecute(shellCommand: String)
}
