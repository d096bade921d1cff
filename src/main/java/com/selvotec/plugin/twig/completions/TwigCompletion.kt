package com.selvotec.plugin.twig.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.selvotec.plugin.twig.TwigCompletionContext

/** Completes a string of a Twig template and names what the string goes to. */
interface TwigCompletion {
    fun complete(context: TwigCompletionContext, set: CompletionResultSet)
    /**
     * The contributor returns this result unchanged as the go-to targets.
     */
    fun goTo(context: TwigCompletionContext): Array<PsiElement>?
}
