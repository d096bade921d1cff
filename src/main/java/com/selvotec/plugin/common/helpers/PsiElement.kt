/*
 * Small PSI helpers that recognise the PHP true constant, find the indentation in effect at an
 * element, and map an element to its document line.
 */
package com.selvotec.plugin.common.helpers

import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiWhiteSpace
import com.jetbrains.php.lang.psi.elements.ConstantReference
import com.lorlalin.plugin_pack.strings.getAllAfter

fun PsiElement?.isTrue(): Boolean {
    // A null or non-constant element gives false.
    return (this as? ConstantReference)?.fqn == "\\true"
}

fun PsiElement.calculateLastSpace(): String {
    var curr: PsiElement? = this
    while (curr != null) {
        if (curr is PsiWhiteSpace && curr.text.contains('\n')) {
            return curr.text.getAllAfter('\n')
        }
        // Walks back through previous siblings and climbs to the parent when none are left, so
        // whitespace "\n    " before the element gives "    ".
        curr = curr.prevSibling ?: curr.parent
    }

    // Used when no whitespace with a newline is found up to the root.
    return "        "
}

fun PsiElement.getLineNumber(project: Project): Int? {
    val document: Document? = PsiDocumentManager.getInstance(project).getDocument(this.containingFile)
    // Null when the file has no document; otherwise the line number is zero-based.
    return document?.getLineNumber(this.textRange.startOffset)
}
