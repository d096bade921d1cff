// Stand-in for the IntelliJ Platform's document saving: files edited through PSI wait here until
// they are saved to disk.
package com.intellij.openapi.fileEditor

import com.intellij.psi.PsiFile

class FileDocumentManager private constructor() {
    companion object {
        private val instance = FileDocumentManager()

        @JvmStatic
        fun getInstance(): FileDocumentManager = instance
    }

    /** Edited files whose text is not on disk yet, in the order of their first edit. */
    val unsavedFiles = LinkedHashSet<PsiFile>()

    fun saveAllDocuments() {
        unsavedFiles.forEach { it.virtualFile?.setBinaryContent(it.text.toByteArray()) }
        unsavedFiles.clear()
    }
}
