/*
 * Creates the Livewire parameter-name reference for a string target, but only when the completion
 * context belongs to a method call. The duplicate finder and lookup element factory default to the
 * empty finder and the simple factory, and they are passed unchanged to each reference built here.
 */
package com.selvotec.plugin.blade.livewire.completion

import com.intellij.psi.PsiReference
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.DuplicateFinder
import com.selvotec.plugin.common.duplicates.EmptyDuplicateFinder
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringReferences

class LivewireComponentParameterNameReferences(
    private val duplicateFinder: DuplicateFinder = EmptyDuplicateFinder.INSTANCE,
    private val lookupElementFactory: StringLiteralLookupElementFactory = SimpleLookupElementFactory.INSTANCE
) : StringReferences {
    override fun references(context: CompletionContext, target: CompletionTarget): List<PsiReference> {
        // Without a method reference the string gets no reference, and so no parameter-name
        // completion.
        val methodReference = context.getMethodReference() ?: return emptyList()

        return listOf(LivewireComponentParameterNameReference(target, methodReference, duplicateFinder, lookupElementFactory))
    }
}
