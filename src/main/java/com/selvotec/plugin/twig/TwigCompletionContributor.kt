/*
 * Offers view-name completion and go to declaration inside Twig string tokens whose tag names a
 * template. Completion and go to share the same element pattern and the inTemplateTag check. They
 * then hand the string's leaf, wrapped in a TwigCompletionContext, to the shared
 * ViewNamesCompletion.
 */
package com.selvotec.plugin.twig

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.navigation.actions.GotoDeclarationHandler
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.util.ProcessingContext
import com.jetbrains.twig.TwigTokenTypes
import com.selvotec.plugin.common.psi.LaravelIdeaEnabledCondition
import com.selvotec.plugin.twig.completions.ViewNamesCompletion

/** View names in the strings of Twig tags that name a template (`{% include '…' %}`, `extends`, `embed`…), with go to. */
class TwigCompletionContributor : CompletionContributor(), GotoDeclarationHandler {
    /**
     * Example: in {% include 'a.twig' %} the first identifier is include, so the string qualifies.
     * In {% from 'm.twig' import x %} it is from. In {% set x = 'a' %} it is set, so nothing is
     * offered.
     */
    private val templateTags = setOf("include", "extends", "embed", "import", "from", "use")

    /**
     * Only string-text leaves match, so the tag check runs only for strings.
     */
    private val place = LaravelIdeaEnabledCondition.baseCondition().withElementType(TwigTokenTypes.STRING_TEXT)

    /** The first word of the string's tag names a template. */
    private fun inTemplateTag(element: PsiElement): Boolean =
        generateSequence(element.parent?.firstChild) { it.nextSibling }
            .firstOrNull { it.node?.elementType == TwigTokenTypes.IDENTIFIER }?.text in templateTags

    init {
        extend(CompletionType.BASIC, place, object : CompletionProvider<CompletionParameters>() {
            override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
                // position is the string leaf under the caret. Other strings in the pattern get no
                // items.
                if (inTemplateTag(parameters.position)) ViewNamesCompletion.INSTANCE.complete(TwigCompletionContext(parameters.position), result)
            }
        })
    }

    override fun getGotoDeclarationTargets(sourceElement: PsiElement?, offset: Int, editor: Editor?): Array<PsiElement>? {
        // The IDE asks the handler about elements of any language, so the pattern filters first.
        // Null means no targets are offered.
        if (sourceElement == null || !place.accepts(sourceElement) || !inTemplateTag(sourceElement)) return null
        return ViewNamesCompletion.INSTANCE.goTo(TwigCompletionContext(sourceElement))
    }
}
