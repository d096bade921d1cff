// Stand-in for the IntelliJ Platform's scroll pane: a plain Swing scroll pane.
package com.intellij.ui.components

import java.awt.Component
import javax.swing.JScrollPane

open class JBScrollPane(view: Component) : JScrollPane(view) {
    companion object {
        const val HORIZONTAL_SCROLLBAR_NEVER = JScrollPane.HORIZONTAL_SCROLLBAR_NEVER
    }
}
