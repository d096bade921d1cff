package com.selvotec.plugin.eloquent.uglyHacks

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.util.ProcessingContext
import com.jetbrains.php.lang.psi.elements.MemberReference

/**
 * Inside a model, `$this->x()` and `static::x()` reach the model's query scopes through the
 * framework's magic call forwarding, which the PHP index cannot see: offer the scopes by the
 * name they are called with (`scopePublished` as `published`).
 */
class ThisStaticMethodsCompletionProvider : CompletionProvider<CompletionParameters>() {
    override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
        // Receivers other than `$this`, `static` or `self` in a model return before anything is
        // added.
        val model = (parameters.position.parent as? MemberReference)?.thisModel() ?: return
        // The scope names are inserted as model.scopes holds them, each marked as a scope.
        result.addAllElements(model.scopes.map { LookupElementBuilder.create(it).withTypeText("scope") })
    }
}
