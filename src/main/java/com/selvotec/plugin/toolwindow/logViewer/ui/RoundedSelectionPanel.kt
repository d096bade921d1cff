package com.selvotec.plugin.toolwindow.logViewer.ui

import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Insets
import java.awt.LayoutManager
import java.awt.RenderingHints
import javax.swing.JPanel

/**
 * A list row that paints its selection as a rounded card instead of a full-width band. [gap] is
 * left unpainted around the card, so selected neighbours stay apart.
 */
open class RoundedSelectionPanel(layout: LayoutManager, private val gap: Insets) : JPanel(layout) {
    var isSelected: Boolean = false

    override fun paintComponent(g: Graphics) {
        // The background is painted first, then the card over it; unselected rows paint nothing
        // more.
        super.paintComponent(g)
        if (!isSelected) return
        // A copy, so antialiasing and color do not leak into painting of the children; disposed
        // even on failure.
        val g2 = g.create() as Graphics2D
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
            g2.color = LogViewerTheme.IssueList.selectionBackground
            val radius = LogViewerTheme.IssueList.selectionBorderRadius
            // A 200×40 row with a 4 px gap on each side gets a 192×32 card at (4, 4).
            g2.fillRoundRect(
                gap.left, gap.top, width - gap.left - gap.right, height - gap.top - gap.bottom, radius, radius
            )
        } finally {
            g2.dispose()
        }
    }
}
