/*
 * Offers completion items and go-to-declaration targets for PHP string literals by passing the
 * enclosing StringLiteralExpression and the configured completion to the static helpers of
 * StringInParameterListCompletion. Both entry points step from the leaf element up to its parent.
 * They stop unless that parent is a string literal, and then check the subclass's disabled hook
 * before delegating.
 */
package com.selvotec.plugin.common.completion.providers

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.intellij.util.ProcessingContext
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.GotoHandler
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion

abstract class BaseStringParameterCompletionProvider(private val completion: StringInParameterListCompletion<out StringCompletion>) :
        CompletionProvider<CompletionParameters>(),
        GotoHandler {

    override fun addCompletions(completionParameters: CompletionParameters, processingContext: ProcessingContext, set: CompletionResultSet) {
        // Takes the element from the unmodified file rather than the completion copy; when the
        // platform gives none, nothing is added.
        val originalPosition = completionParameters.originalPosition ?: return
        val parent = originalPosition.parent
        if (parent !is StringLiteralExpression) {
            return
        }

        if (this.disabled(parent)) {
            return
        }

        StringInParameterListCompletion.complete(
            this.completion,
            parent,
            set,
        )
    }

    override fun getGotoDeclarationTargets(sourceElement: PsiElement, offset: Int): Array<PsiElement>? {
        val parent = sourceElement.parent
        if (parent !is StringLiteralExpression) {
            return null
        }

        if (this.disabled(parent)) {
            return null
        }

        return StringInParameterListCompletion.getGoToTargets(
            this.completion,
            parent
        )
    }

    /**
     * Subclass hook used by both entry points after the string-literal test; returning true adds
     * no completions and gives a null goto result.
     */
    protected abstract fun disabled(element: StringLiteralExpression): Boolean
}
