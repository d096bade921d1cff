// Stand-in for the IntelliJ Platform's PSI-document bridge: a file's document holds its text, and its
// edits change the file, which then waits to be saved.
package com.intellij.psi

import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.impl.PsiFileImpl

class PsiDocumentManager(private val project: Project) {
    companion object {
        @JvmStatic
        fun getInstance(project: Project): PsiDocumentManager = project.getService(PsiDocumentManager::class.java)
    }

    fun getDocument(file: PsiFile): Document =
        Document(file.text) { start, end, text -> (file as? PsiFileImpl)?.replaceText(TextRange(start, end), text) }

    /** Edits reach the file at once here, so nothing waits. */
    fun doPostponedOperationsAndUnblockDocument(document: Document) {}
}
