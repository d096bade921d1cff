/*
 * Implements NameField with one completion-enabled text field. The text is returned unchanged as
 * the result name, validation goes to the injected validator, and the base directory is forwarded
 * to the completion provider.
 */
package com.selvotec.plugin.generation.nameFields

import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.textCompletion.TextFieldWithCompletion
import com.selvotec.plugin.generation.ui.completion.DirectoryBasedCompletionProvider
import com.selvotec.plugin.generation.ui.validators.ValueValidator
import java.awt.Dimension

class TextNameField(project: Project, private val validator: ValueValidator, private val completionProvider: DirectoryBasedCompletionProvider) : NameField {
    /**
     * Created lazily on first access, with a preferred size of 200 by 20.
     */
    internal val textField: TextFieldWithCompletion by lazy {
        TextFieldWithCompletion(project, completionProvider, "", true, true, false).apply {
            preferredSize = Dimension(200, 20)
        }
    }

    override fun getComponent() = textField

    override fun getComponentToFocus() = textField

    override fun validate(): ValidationInfo? {
        val input = textField.text
        // A null message from the validator means the input is valid, so no ValidationInfo is
        // returned. Otherwise the message is attached to the text field.
        val errMsg = validator.validate(input) ?: return null
        return ValidationInfo(errMsg, textField)
    }

    override fun getResultName() = textField.text

    override fun setName(name: String){
        textField.text = name
    }

    /**
     * Each call registers another listener, and none is ever removed. On every document change the
     * listener receives the field's full current text.
     */
    override fun addTextChangeListener(listener: (String) -> Unit) {
        this.textField.addDocumentListener(object : DocumentListener {
            override fun documentChanged(event: DocumentEvent) {
                listener(textField.text)
            }
        })
    }

    /**
     * The directory may be null and is passed to the completion provider unchanged.
     */
    override fun setBaseDirectory(directory: VirtualFile?) = completionProvider.setBaseDirectory(directory)
}
