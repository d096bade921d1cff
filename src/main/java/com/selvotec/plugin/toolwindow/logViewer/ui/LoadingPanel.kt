package com.selvotec.plugin.toolwindow.logViewer.ui

import java.awt.GridBagLayout
import javax.swing.BoxLayout
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JProgressBar

/** A centered "Loading…" with a running bar; [name] tells the loading panels apart. */
class LoadingPanel(name: String) : JPanel(GridBagLayout()) {
    /**
     * GridBagLayout with default constraints centers the one child; alignmentX 0.5 centers label
     * and bar in their column.
     */
    init {
        this.name = name
        add(JPanel().apply {
            layout = BoxLayout(this, BoxLayout.Y_AXIS)
            isOpaque = false
            add(JLabel("Loading…").apply { foreground = LogViewerTheme.muteTextColor; alignmentX = 0.5f })
            add(JProgressBar().apply { isIndeterminate = true; alignmentX = 0.5f })
        })
    }
}
