/*
 * Provides completion and go-to navigation inside string literals that name Blade components. Both
 * paths read the component registry from the context's settings. Navigation resolves the literal's
 * text to its sources, and completion lists every registered component tag.
 */
package com.selvotec.plugin.blade.components

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.selvotec.plugin.blade.components.sources.BladeTagCompletionContext
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.psi.method.completions.StringCompletion

class BladeComponentStringCompletion :
    StringCompletion {
    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement> {
        // The whole string contents is the lookup key, and null is passed as the second argument.
        return context.settings.laravel7BladeComponents.getBladeComponentSources(target.contents, null)
    }

    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        // Tags whose getLookupElement call returns null are dropped, so only resolvable tags reach
        // the result set.
        context.settings
            .laravel7BladeComponents
            .getBladeComponentTags(BladeTagCompletionContext(context.settings))
            .mapNotNull { it.getLookupElement(context.settings, "") }
            .forEach {
                set.addElement(it)
            }
    }
}
