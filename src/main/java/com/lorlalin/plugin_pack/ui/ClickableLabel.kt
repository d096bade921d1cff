package com.lorlalin.plugin_pack.ui

import com.intellij.util.ui.JBUI
import java.awt.Cursor
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JLabel

/** A label that looks and acts like a link: link color, hand cursor, a handler on click. */
class ClickableLabel(text: String) : JLabel(text) {
    /**
     * Null until onClick is called; until then a click does nothing.
     */
    private var handler: (() -> Unit)? = null

    init {
        // The theme's link color, so the label follows the IDE theme.
        foreground = JBUI.CurrentTheme.Link.Foreground.ENABLED
        cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
        addMouseListener(object : MouseAdapter() {
            override fun mouseClicked(e: MouseEvent) {
                handler?.invoke()
            }
        })
    }

    /** Replaces the previous handler, if any. */
    fun onClick(handler: () -> Unit) {
        this.handler = handler
    }
}
