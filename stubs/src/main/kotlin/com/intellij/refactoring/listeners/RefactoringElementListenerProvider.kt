// Stand-in for the IntelliJ Platform's refactoring listeners: asked before a rename or move for a
// listener, which is told about the element afterwards.
package com.intellij.refactoring.listeners

import com.intellij.psi.PsiElement

interface RefactoringElementListenerProvider {
    fun getListener(element: PsiElement): RefactoringElementListener?
}

interface RefactoringElementListener {
    fun elementMoved(newElement: PsiElement)

    fun elementRenamed(newElement: PsiElement)
}
