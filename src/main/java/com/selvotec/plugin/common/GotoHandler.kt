package com.selvotec.plugin.common

import com.intellij.psi.PsiElement

/** Go-to-declaration targets for an element at an offset; null when the handler does not apply. */
interface GotoHandler {
    /**
     * Return null, not an empty array, when nothing matches.
     */
    fun getGotoDeclarationTargets(sourceElement: PsiElement, offset: Int): Array<PsiElement>?
}
