// Stand-in for the IntelliJ Platform's PSI visitors.
package com.intellij.psi

abstract class PsiElementVisitor {
    open fun visitElement(element: PsiElement) {}
    open fun visitFile(file: PsiFile) = visitElement(file)

    companion object {
        /** Visits nothing: an inspection that is switched off returns it. */
        @JvmField
        val EMPTY: PsiElementVisitor = object : PsiElementVisitor() {}
    }
}

/** Visits every element below the one it is first given. */
abstract class PsiRecursiveElementVisitor : PsiElementVisitor() {
    override fun visitElement(element: PsiElement) = element.acceptChildren(this)
}
