/*
 * Registers Blade completion providers for PHP variables, for identifier tokens inside field
 * references, and for string literals, each gated by the LaravelIdeaEnabledCondition base pattern,
 * and also answers go-to-declaration requests. The two field-reference providers are kept as
 * fields so the same instances serve both completion and navigation.
 */
package com.selvotec.plugin.blade.phpCompletions

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.navigation.actions.GotoDeclarationHandler
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.lexer.PhpTokenTypes
import com.jetbrains.php.lang.psi.elements.FieldReference
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.jetbrains.php.lang.psi.elements.Variable
import com.selvotec.plugin.blade.livewire.completion.LivewireThisFieldsCompletionProvider
import com.selvotec.plugin.common.psi.LaravelIdeaEnabledCondition
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class BladePhpCompletionContributor : CompletionContributor(), GotoDeclarationHandler {
    private val livewireThisFieldsCompletionProvider = LivewireThisFieldsCompletionProvider()

    private val bladeThisFieldsCompletionProvider = BladeThisFieldsCompletionProvider()

    init {
        extend(
            CompletionType.BASIC,
            LaravelIdeaEnabledCondition.baseCondition().withParent(Variable::class.java),
            BladeVariablesCompletionProvider()
        )

        // The Blade and Livewire field providers are registered with an identical pattern, so both
        // contribute to the same completion request.
        extend(
            CompletionType.BASIC,
            LaravelIdeaEnabledCondition.baseCondition().withElementType(PhpTokenTypes.IDENTIFIER).withParent(FieldReference::class.java),
            bladeThisFieldsCompletionProvider
        )
        extend(
            CompletionType.BASIC,
            LaravelIdeaEnabledCondition.baseCondition().withElementType(PhpTokenTypes.IDENTIFIER).withParent(FieldReference::class.java),
            livewireThisFieldsCompletionProvider
        )
        
        extend(
            CompletionType.BASIC,
            LaravelIdeaEnabledCondition.baseCondition().withParent(StringLiteralExpression::class.java),
            BladeArrayValuesCompletionProvider()
        )
    }

    /**
     * Called with the element under the caret; offset is passed unchanged to both providers.
     */
    override fun getGotoDeclarationTargets(
        sourceElement: PsiElement?,
        offset: Int,
        editor: Editor?
    ): Array<PsiElement>? {
        if (sourceElement == null) return null

        val project = sourceElement.project
        // Navigation is switched off entirely when the project's Laravel settings report disabled.
        if (LaravelIdeaSettings.getInstance(project).disabled()) return null

        // Livewire targets take priority; the Blade provider is asked only when the Livewire one
        // returns null, and null from both means no targets.
        return livewireThisFieldsCompletionProvider.getGotoDeclarationTargets(sourceElement, offset) ?:
        bladeThisFieldsCompletionProvider.getGotoDeclarationTargets(sourceElement, offset)
    }
}
