package com.selvotec.plugin.toolwindow.logViewer.ui

import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

/** The form of the configuration dialogs: one labelled field a row, then [trailing] rows spanning both columns. */
fun formPanel(vararg rows: Pair<String, JComponent>, trailing: List<JComponent> = emptyList()): JPanel =
    JPanel(GridBagLayout()).apply {
        val label = GridBagConstraints().apply { anchor = GridBagConstraints.WEST; insets = Insets(2, 0, 2, 8) }
        val field = GridBagConstraints().apply {
            gridwidth = GridBagConstraints.REMAINDER; fill = GridBagConstraints.HORIZONTAL; weightx = 1.0
        }
        for ((text, component) in rows) {
            add(JLabel(text), label)
            add(component, field)
        }
        trailing.forEach { add(it, field) }
    }
