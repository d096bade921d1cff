/*
 * Registers Livewire's handling of PHP strings with the IDE. One contributor attaches references
 * to string literals. The other offers completion inside them and also serves as a
 * go-to-declaration handler through the same provider. Both are gated by the base pattern of
 * LaravelIdeaEnabledCondition.
 */
package com.selvotec.plugin.blade.livewire.providers

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.navigation.actions.GotoDeclarationHandler
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceRegistrar
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.blade.livewire.completion.Livewire
import com.selvotec.plugin.common.psi.LaravelIdeaEnabledCondition

/** Livewire's strings in PHP: component, property, method, view and rule names ([Livewire.references]). */
class LivewireReferenceContributor : PsiReferenceContributor() {
    override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
        // The pattern matches by element type only, so which literals get references is left to
        // the provider.
        registrar.registerReferenceProvider(
            LaravelIdeaEnabledCondition.baseCondition(StringLiteralExpression::class.java),
            LivewireStringParameterReferenceProvider(Livewire.references)
        )
    }
}

/** Completion and go to of `wire()`, `section()` and `slot()` strings ([Livewire.completion]). */
class LivewireCompletionContributor : CompletionContributor(), GotoDeclarationHandler {
    private val provider = LivewireStringParameterCompletionProvider(Livewire.completion)

    init {
        // Completion runs on the caret's leaf, so the pattern requires its parent to be the string
        // literal.
        extend(CompletionType.BASIC, LaravelIdeaEnabledCondition.baseCondition().withParent(StringLiteralExpression::class.java), provider)
    }

    /**
     * An empty array becomes null, which tells the IDE this handler has no targets here.
     */
    override fun getGotoDeclarationTargets(sourceElement: PsiElement?, offset: Int, editor: Editor?): Array<PsiElement>? =
        sourceElement?.let { provider.getGotoDeclarationTargets(it, offset) }?.takeIf { it.isNotEmpty() }
}
