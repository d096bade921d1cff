// Stand-in for the IntelliJ Platform's PSI visitors.
package com.intellij.psi

abstract class PsiElementVisitor {
    open fun visitElement(element: PsiElement) {}
    open fun visitFile(file: PsiFile) = visitElement(file)
}

/** Visits every element below the one it is first given. */
abstract class PsiRecursiveElementVisitor : PsiElementVisitor() {
    override fun visitElement(element: PsiElement) = element.acceptChildren(this)
}
