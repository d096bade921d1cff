/*
 * Wraps the editor of one value: the companion's createText makes a labelled text field editor,
 * and build returns it.
 */
package com.lorlalin.plugin_pack.container.editors.valueEdit

import com.lorlalin.plugin_pack.container.editors.ContainerEditor
import com.lorlalin.plugin_pack.container.editors.StringContainerEditor

/** Builds the editor of one value. */
class ValueEditBuilder private constructor(private val editor: ContainerEditor) {
    companion object {
        /** A plain text field. */
        fun createText(title: String, getter: () -> String, setter: (String) -> Unit) =
            ValueEditBuilder(StringContainerEditor(title, getter, setter))
    }

    /**
     * Returns the same wrapped instance on every call.
     */
    fun build(): ContainerEditor = editor
}
