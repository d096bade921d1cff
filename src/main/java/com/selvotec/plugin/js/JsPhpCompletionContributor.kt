/*
 * Offers string completion and go-to-declaration inside PHP string literals, both through one
 * StandardStringParameterCompletionProvider built from JsPhpCompletions.completion. Completion is
 * registered once in the constructor. Navigation asks the same provider for targets, but only when
 * the project's settings are not disabled.
 */
package com.selvotec.plugin.js

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.navigation.actions.GotoDeclarationHandler
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.completion.providers.StandardStringParameterCompletionProvider
import com.selvotec.plugin.common.psi.LaravelIdeaEnabledCondition
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class JsPhpCompletionContributor : CompletionContributor(), GotoDeclarationHandler {

    private val phpCompletions = StandardStringParameterCompletionProvider(JsPhpCompletions.completion)

    /**
     * The pattern accepts only elements whose parent is a StringLiteralExpression and that also
     * pass the base enabled condition, so completion runs only inside PHP string literals.
     */
    init {
        extend(
            CompletionType.BASIC,
            LaravelIdeaEnabledCondition.baseCondition().withParent(StringLiteralExpression::class.java),
            phpCompletions
        )
    }

    /**
     * Returns null for a missing source element, for disabled settings, and for a null or empty
     * target list, so the platform sees "no targets" instead of an empty array.
     */
    override fun getGotoDeclarationTargets(sourceElement: PsiElement?, offset: Int, editor: Editor?): Array<PsiElement>? {
        sourceElement ?: return null
        val settings = LaravelIdeaSettings.getInstance(sourceElement.project)
        if (settings.disabled()) return null

        val targets = phpCompletions.getGotoDeclarationTargets(sourceElement, offset)
        return if (targets.isNullOrEmpty()) {
            null
        } else {
            targets
        }
    }
}
