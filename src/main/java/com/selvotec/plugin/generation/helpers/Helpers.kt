/*
 * Brings the PSI-backed document up to date and then reformats one element inside it.
 */
package com.selvotec.plugin.generation.helpers

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.CodeStyleManager

fun commitAndReformat(project: Project, file: PsiFile, psiElement: PsiElement) {
    val psiDocumentManager = PsiDocumentManager.getInstance(project)
    // A file with no document is left alone and is not reformatted.
    val document = psiDocumentManager.getDocument(file) ?: return
    // Finishes postponed PSI-driven document changes, so the document is unblocked before the
    // reformat edits it.
    psiDocumentManager.doPostponedOperationsAndUnblockDocument(document)
    // True limits reformatting to whitespace (canChangeWhiteSpacesOnly).
    CodeStyleManager.getInstance(project).reformat(psiElement, true)
}
