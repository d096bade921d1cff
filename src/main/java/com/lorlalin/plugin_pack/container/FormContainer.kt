package com.lorlalin.plugin_pack.container

import com.lorlalin.plugin_pack.container.editors.ContainerEditor
import java.awt.BorderLayout
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

/** A form: its editors' components and labelled fields stacked top to bottom in [panel]; [save] writes every editor's value back. */
class FormContainer {
    @JvmField
    val panel = JPanel().apply { layout = BoxLayout(this, BoxLayout.Y_AXIS) }

    private val editors = mutableListOf<ContainerEditor>()

    fun add(editor: ContainerEditor) {
        editors.add(editor)
        editor.getComponents().forEach { panel.add(it) }
    }

    /** A row of [label] and [field]; the label names its field (`labelFor`), as screen readers find it. */
    fun addField(label: JComponent?, field: JComponent) {
        (label as? JLabel)?.labelFor = field
        panel.add(JPanel(BorderLayout(8, 0)).apply {
            label?.let { add(it, BorderLayout.WEST) }
            add(field, BorderLayout.CENTER)
        })
    }

    fun save() = editors.forEach { it.save() }
}
