// Stand-in for the IntelliJ Platform's document and editor: the text of one file, with line math.
package com.intellij.openapi.editor

import com.intellij.psi.PsiFile

/** [onEdit], when given, gets each replacement, so that a file's document edits the file. */
class Document(text: String, private val onEdit: ((Int, Int, String) -> Unit)? = null) {
    var text: String = text
        private set

    fun getLineNumber(offset: Int): Int = text.substring(0, offset.coerceIn(0, text.length)).count { it == '\n' }

    /**
     * A line past the end gives the text's length; the platform throws.
     */
    fun getLineStartOffset(line: Int): Int {
        var offset = 0
        repeat(line) { offset = text.indexOf('\n', offset).let { if (it < 0) text.length else it + 1 } }
        return offset
    }

    fun replaceString(startOffset: Int, endOffset: Int, s: CharSequence) {
        text = text.substring(0, startOffset) + s + text.substring(endOffset)
        onEdit?.invoke(startOffset, endOffset, s.toString())
    }
}

/** An editor showing [document], with the caret at [caretOffset]. */
class Editor(val document: Document, val caretOffset: Int, val file: PsiFile? = null) {
    val caretModel: CaretModel get() = CaretModel(caretOffset)
}
