// Stand-in for the IntelliJ Platform's search field: a panel around a Swing text field.
package com.intellij.ui

import java.awt.BorderLayout
import javax.swing.JPanel
import javax.swing.JTextField
import javax.swing.event.DocumentListener

/**
 * historyEnabled is ignored: no search history is kept, unlike the platform's field, which can
 * keep one.
 */
open class SearchTextField(historyEnabled: Boolean) : JPanel(BorderLayout()) {
    private val textEditor = JTextField()

    init {
        add(textEditor, BorderLayout.CENTER)
    }

    var text: String
        get() = textEditor.text
        set(value) {
            textEditor.text = value
        }

    fun addDocumentListener(listener: DocumentListener) = textEditor.document.addDocumentListener(listener)
}
