/*
 * Offers Livewire component names as string completions and resolves a name to its sources. Both
 * are read from the component registry of the project's LivewireSettings.
 */
package com.selvotec.plugin.blade.livewire

import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.completion.CommonStringCompletion
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionData
import com.selvotec.plugin.common.completion.CompletionString
import com.selvotec.plugin.common.completion.transformers.EmptyCompletionStringTransformer
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory

/** Livewire component names (`Route::get('/', 'counter')`), from the component registry; none without Livewire. */
class LivewireComponentCompletion : CommonStringCompletion(
    object : CompletionData {
        override val name: String = "Livewire components"

        /**
         * Null when the Livewire service is absent or not enabled, which gives no strings and null
         * go-to targets.
         */
        private fun components(context: CompletionContext) = LivewireSettings.getInstance(context.project)?.takeIf { it.enabled() }?.components

        /**
         * Each registered component name becomes one completion string.
         */
        override fun getStrings(context: CompletionContext) = components(context)?.componentNames.orEmpty().map { CompletionString(it) }

        override fun getGotoTargets(s: String, context: CompletionContext): List<PsiElement>? = components(context)?.getComponentSources(s)
    },
    EmptyCompletionStringTransformer.INSTANCE,
    SimpleLookupElementFactory.INSTANCE
)
