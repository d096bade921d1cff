// Stand-in for the IntelliJ Platform's document listener: told after each change of a text field.
package com.intellij.openapi.editor.event

interface DocumentListener {
    fun documentChanged(event: DocumentEvent) {}
}

/** A change of a document; the stand-in's listeners read the new text from their field. */
class DocumentEvent
