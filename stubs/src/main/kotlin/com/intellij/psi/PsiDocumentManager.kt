// Stand-in for the IntelliJ Platform's PSI-document bridge: a file's document holds its text, and its
// edits change the file, which then waits to be saved; a commit parses the file anew.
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

    private val files = java.util.WeakHashMap<Document, PsiFile>()

    /**
     * Each call makes a new document here; the platform keeps one document per file.
     */
    fun getDocument(file: PsiFile): Document =
        Document(file.text) { start, end, text -> (file as? PsiFileImpl)?.replaceText(TextRange(start, end), text) }
            .also { files[it] = file }

    /** Brings the file's tree up to its document's edits: the file is parsed anew, in place. */
    fun commitDocument(document: Document) {
        (files[document] as? PsiFileImpl)?.reparse()
    }

    /** Edits reach the file at once here, so nothing waits. */
    fun doPostponedOperationsAndUnblockDocument(document: Document) {}
}
