package com.lorlalin.plugin_pack.container

import com.lorlalin.plugin_pack.container.editors.ContainerEditor
import javax.swing.BoxLayout
import javax.swing.JPanel

/** A form: its editors' components stacked top to bottom in [panel]; [save] writes every editor's value back. */
class FormContainer {
    @JvmField
    val panel = JPanel().apply { layout = BoxLayout(this, BoxLayout.Y_AXIS) }

    private val editors = mutableListOf<ContainerEditor>()

    fun add(editor: ContainerEditor) {
        editors.add(editor)
        editor.getComponents().forEach { panel.add(it) }
    }

    fun save() = editors.forEach { it.save() }
}
