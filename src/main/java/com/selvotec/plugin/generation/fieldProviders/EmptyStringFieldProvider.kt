package com.selvotec.plugin.generation.fieldProviders

import com.intellij.openapi.ui.ValidationInfo
import com.selvotec.plugin.generation.nameFields.NameField
import javax.swing.JComponent
import javax.swing.JLabel

/** An option with nothing to choose: its [value] is fixed, and the dialog only shows it. */
class EmptyStringFieldProvider(private val value: String) : FieldProvider {
    /**
     * The name field is not used; the label never changes.
     */
    override fun createComponent(nameField: NameField): JComponent = JLabel(value)

    override fun getStringValue(): String = value

    /**
     * Nothing can be entered, so nothing can fail.
     */
    override fun validate(): ValidationInfo? = null
}
