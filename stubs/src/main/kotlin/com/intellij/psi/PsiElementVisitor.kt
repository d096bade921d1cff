// Stand-in for the IntelliJ Platform's PSI visitors.
package com.intellij.psi

abstract class PsiElementVisitor {
    open fun visitElement(element: PsiElement) {}

    companion object {
        /** Visits nothing: an inspection that is switched off returns it. */
        @JvmField
        val EMPTY: PsiElementVisitor = object : PsiElementVisitor() {}
    }
}
