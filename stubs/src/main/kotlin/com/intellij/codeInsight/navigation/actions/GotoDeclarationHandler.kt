// Stand-in for the IntelliJ Platform's go-to-declaration handler extension.
package com.intellij.codeInsight.navigation.actions

import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement

interface GotoDeclarationHandler {
    fun getGotoDeclarationTargets(sourceElement: PsiElement?, offset: Int, editor: Editor?): Array<PsiElement>?
}
