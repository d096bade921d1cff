/*
 * Edits a list of strings held as one delimited string, shown in a read-only text field with an
 * Edit button that opens a list dialog. The field's text is the working copy: reset loads it from
 * getValue, the dialog replaces it, and save passes it to saveValue. isModified splits both the
 * stored value and the field text with the delimiter helpers before comparing them. The label,
 * field, button and panel are built lazily on first use.
 */
package com.lorlalin.plugin_pack.container.editors.multipleStrings

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.fields.ExtendableTextField
import com.intellij.util.ui.JBUI
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.ContainerEditor
import com.lorlalin.plugin_pack.strings.toListByDelimiter
import com.lorlalin.plugin_pack.strings.toSetByDelimiter
import com.lorlalin.plugin_pack.ui.addComponentShrink
import com.lorlalin.plugin_pack.ui.createGroupLayout
import com.lorlalin.plugin_pack.ui.NotEmptyValidator
import com.lorlalin.plugin_pack.ui.StringEditDialog
import com.lorlalin.plugin_pack.ui.TextValidator

import javax.swing.GroupLayout
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JPanel

/**
 * getValue and saveValue are the only link to the stored setting, while validator, the two titles
 * and stringEdit are passed unchanged to the dialog.
 */
class MultipleStringContainerEditor(
    private val parentContainer: FormContainer,
    private val project: Project?,
    private val fieldName: String,
    private val getValue: () -> String,
    private val saveValue: (String) -> Unit,
    private val singleTitle: String,
    private val pluralTitle: String,
    private val autoSorted: Boolean,
    private val validator: TextValidator = NotEmptyValidator.INSTANCE,
    private val toolTipText: String? = null,
    private val vertical: Boolean = false,
    private val stringEdit: StringEdit = StandardStringEdit,
) : ContainerEditor {
    val label: JBLabel by lazy { JBLabel("$fieldName:") }

    val field: ExtendableTextField by lazy {
        ExtendableTextField(fieldName).apply {
            // The field is not editable, so in this class its text changes only through the dialog
            // result or reset.
            isEditable = false
        }
    }
    val button: JButton by lazy {
        JButton("Edit").apply {
            addActionListener {
                // The dialog starts from the field's current text split into a list, not from the
                // stored value, so unsaved edits carry over between openings.
                val dialog = MultipleStringsDialog(
                    parentContainer,
                    project,
                    field.text.toListByDelimiter(),
                    validator,
                    singleTitle,
                    pluralTitle,
                    stringEdit
                )
                val result = dialog.showAndGetValue()
                // The edited list is joined back with semicolons and replaces the whole field
                // text.
                field.text = result.joinToString(";")
            }
        }
    }

    val fieldPanel: JPanel by lazy {
        JPanel().apply {
            createGroupLayout(false).apply {
                setHorizontalGroup(
                    createSequentialGroup()
                        .addComponent(field)
                        .addComponent(button)
                )
                setVerticalGroup(
                    addComponentShrink(createParallelGroup(GroupLayout.Alignment.BASELINE), field)
                        .addComponent(button)
                )
            }
        }
    }

    override fun registerFields(container: FormContainer) {
        if (vertical) {
            container.addComponent(label)
            container.addComponent(fieldPanel, true, toolTipText)
        } else {
            // The label gets equal empty padding above and below to roughly match the button's
            // height, for example a 30 px button and a 20 px label give diff 10 and 5 px on each
            // side, and integer division makes an odd diff of 5 give 2 px.
            val diff = button.preferredSize.height - label.preferredSize.height
            if (diff > 0) {
                label.border = JBUI.Borders.empty(diff / 2, 0)
            }
            container.addField(label, fieldPanel, toolTipText)
        }
    }

    override fun getComponents(): List<JComponent> = listOf(label, field, button)
    override fun getComponentToFocus(): ExtendableTextField = field

    /**
     * When autoSorted, the texts are compared as sets, so reordered or repeated entries do not
     * count as a change; otherwise order matters.
     */
    override fun isModified(): Boolean =
        if (autoSorted) getValue().toSetByDelimiter() != field.text.toSetByDelimiter() else getValue().toListByDelimiter() != field.text.toListByDelimiter()

    override fun reset() {
        field.text = getValue()
    }

    override fun validate(): ValidationInfo? = null
    override fun save() {
        saveValue(field.text)
    }

    override fun setIsEnabled(enabled: Boolean) {
        super.setIsEnabled(enabled)
    }

    /**
     * Opens a StringEditDialog with the given validator and title, prefilled with s, and returns
     * whatever the dialog gives back.
     */
    object StandardStringEdit : StringEdit {
        override fun edit(s: String, project: Project?, validator: TextValidator, title: String): String? {
            val dialog = StringEditDialog(project, validator, title)
            return dialog.showAndGetValue(s)
        }
    }

    /**
     * Lets callers swap how a single entry is edited inside MultipleStringsDialog.
     */
    fun interface StringEdit {
        fun edit(s: String, project: Project?, validator: TextValidator, title: String): String?
    }
}
