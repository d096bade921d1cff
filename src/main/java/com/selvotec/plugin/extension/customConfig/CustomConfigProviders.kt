/*
 * Connects the IDE's completion, go to and reference requests on PHP string literals to the rules
 * held in the project's dynamic config. Each entry point looks up the settings from the element's
 * project at call time, so rules that the custom config or packages added later are used without
 * re-registering these providers. Completion and go to share one rule table, while references use
 * a separate one.
 */
package com.selvotec.plugin.extension.customConfig

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.util.ProcessingContext
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.GotoHandler
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

private fun config(element: PsiElement) = LaravelIdeaSettings.getInstance(element.project).dynamicConfig

/** Completion and go to for strings by the rules of the project's custom config (and of the packages). */
class CustomConfigCompletionProvider : CompletionProvider<CompletionParameters>(), GotoHandler {
    override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, set: CompletionResultSet) {
        // originalPosition is the element in the real file rather than the completion copy. It can
        // be null, and completion then offers nothing.
        val literal = parameters.originalPosition?.parent as? StringLiteralExpression ?: return
        StringInParameterListCompletion.complete(config(literal).completion.completion, literal, set)
    }

    override fun getGotoDeclarationTargets(sourceElement: PsiElement, offset: Int): Array<PsiElement>? {
        val literal = sourceElement.parent as? StringLiteralExpression ?: return null
        return StringInParameterListCompletion.getGoToTargets(config(literal).completion.completion, literal)
    }
}

/** References of strings by the custom config's reference rules. */
class CustomConfigReferenceProvider : PsiReferenceProvider() {
    /**
     * Elements that are not strings get the shared empty array rather than null.
     */
    override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> =
        (element as? StringLiteralExpression)?.let { StringInParameterListCompletion.getReferences(config(it).references.completion, it) }
            ?: PsiReference.EMPTY_ARRAY
}
