/*
 * Contract for a name-input widget: its component and focus target, validation, reading and
 * setting the name, change listeners and the base directory.
 */
package com.selvotec.plugin.generation.nameFields

import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.vfs.VirtualFile
import javax.swing.JComponent

interface NameField {
    fun getComponent(): JComponent
    fun getComponentToFocus(): JComponent
    fun validate(): ValidationInfo?
    fun getResultName(): String
    fun setName(name: String)
    fun addTextChangeListener(listener: (String) -> Unit)
    fun setBaseDirectory(directory: VirtualFile?)
}
