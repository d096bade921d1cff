// Stand-in for the IntelliJ Platform's list: a Swing list with a text for when it is empty.
package com.intellij.ui.components

import com.intellij.util.ui.StatusText
import java.awt.Graphics
import javax.swing.JList
import javax.swing.ListModel

open class JBList<E>(model: ListModel<E>) : JList<E>(model) {
    val emptyText = StatusText()

    override fun paintComponent(g: Graphics) {
        super.paintComponent(g)
        if (model.size == 0 && emptyText.text.isNotEmpty()) {
            g.color = foreground
            g.drawString(emptyText.text, 8, g.fontMetrics.ascent + 8)
        }
    }
}
