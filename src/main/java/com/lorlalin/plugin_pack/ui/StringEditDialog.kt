package com.lorlalin.plugin_pack.ui

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.lorlalin.plugin_pack.container.FormContainer
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JTextField

/** Asks for one string; OK is refused while [validator] rejects it. [comment] (HTML allowed) goes under the field. */
class StringEditDialog(
    project: Project?,
    private val validator: TextValidator,
    title: String,
    label: String = "$title:",
    comment: String? = null,
) : DialogWrapper(project) {
    /**
     * 30 columns set the field's preferred width.
     */
    private val field = JTextField(30)

    private val form = FormContainer().apply {
        addField(JLabel(label), field)
        // A row with no label, so the comment lines up under the field.
        comment?.let { addField(null, JLabel(it)) }
    }

    init {
        this.title = title
        init()
    }

    override fun createCenterPanel(): JComponent = form.panel

    /**
     * DialogWrapper calls this when OK is pressed; a non-null result keeps the dialog open and
     * marks the field.
     */
    override fun doValidate(): ValidationInfo? = validator.validate(field.text)?.let { ValidationInfo(it, field) }

    /** The entered text, or null on Cancel. */
    fun showAndGetValue(initial: String): String? {
        // Set before showing, since showAndGet blocks until the dialog closes.
        field.text = initial
        return if (showAndGet()) field.text else null
    }
}
