package com.selvotec.plugin.generation.fieldProviders

import com.intellij.openapi.ui.ValidationInfo
import com.selvotec.plugin.generation.nameFields.NameField
import javax.swing.JComponent

/** The input of one option in a generator dialog. */
interface FieldProvider {
    fun createComponent(nameField: NameField): JComponent

    fun getStringValue(): String

    /**
     * Null means the input is acceptable; the dialog shows the first non-null result.
     */
    fun validate(): ValidationInfo?
}
