// Stand-in for the Terminal's widget classes: a terminal tab's component and its title.
package com.intellij.terminal

import com.intellij.terminal.ui.TerminalWidget
import javax.swing.JPanel

open class JBTerminalWidget : JPanel() {
    companion object {
        @JvmStatic
        fun asJediTermWidget(widget: TerminalWidget): JBTerminalWidget? = widget as? JBTerminalWidget
    }
}

class TerminalTitle(private val title: String) {
    fun buildTitle(): String = title
}
