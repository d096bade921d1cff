// Stand-in for the IntelliJ Platform's text field with completion: a plain one-line Swing text field
// that tells document listeners of each change; it shows no completion popup.
package com.intellij.util.textCompletion

import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.project.Project
import javax.swing.JTextField

/** What completes the field's text in the host. */
interface TextCompletionProvider

class TextFieldWithCompletion(
    project: Project,
    provider: TextCompletionProvider,
    value: String,
    oneLineMode: Boolean,
    autoPopup: Boolean,
    forceAutoPopup: Boolean,
) : JTextField(value) {
    fun addDocumentListener(listener: DocumentListener) {
        document.addDocumentListener(object : javax.swing.event.DocumentListener {
            override fun insertUpdate(e: javax.swing.event.DocumentEvent) = listener.documentChanged(DocumentEvent())
            override fun removeUpdate(e: javax.swing.event.DocumentEvent) = listener.documentChanged(DocumentEvent())
            override fun changedUpdate(e: javax.swing.event.DocumentEvent) = listener.documentChanged(DocumentEvent())
        })
    }
}
