// Stand-in for the IntelliJ Platform's PSI-document bridge: a file's document holds its text.
package com.intellij.psi

import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project

class PsiDocumentManager(private val project: Project) {
    companion object {
        @JvmStatic
        fun getInstance(project: Project): PsiDocumentManager = project.getService(PsiDocumentManager::class.java)
    }

    fun getDocument(file: PsiFile): Document = Document(file.text)
}
