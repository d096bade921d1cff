/*
 * Builds a CommonStringCompletion from a fixed collection of strings. An anonymous CompletionData
 * wraps each given string in a CompletionString on every request and offers no goto targets, while
 * the transformer and lookup element factory are passed through unchanged.
 */
package com.selvotec.plugin.common.completions

import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.completion.CommonStringCompletion
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionData
import com.selvotec.plugin.common.completion.CompletionString
import com.selvotec.plugin.common.completion.CompletionStringTransformer
import com.selvotec.plugin.common.completion.transformers.DuplicatesCompletionStringTransformer
import com.selvotec.plugin.common.duplicates.DuplicateFinder
import com.selvotec.plugin.common.duplicates.EmptyDuplicateFinder
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory

open class StaticStringsCompletion(
    completions: Collection<String>,
    transformer: CompletionStringTransformer,
    lookupElementFactory: StringLiteralLookupElementFactory = SimpleLookupElementFactory.INSTANCE,
) : CommonStringCompletion(
    object : CompletionData {
        override val name: String = "Static strings"

        override fun getStrings(context: CompletionContext): List<CompletionString> {
            // Rebuilt on each call and ignores the context; the input's order and any repeated
            // strings are kept as given.
            return completions.map { CompletionString(it) }
        }

        /**
         * Null for every string, so these entries have nothing to navigate to.
         */
        override fun getGotoTargets(s: String, context: CompletionContext): List<PsiElement>? = null
    },
    transformer,
    lookupElementFactory
) {
    // For callers that pass a duplicate finder instead of a transformer: the finder, by default
    // EmptyDuplicateFinder.INSTANCE, is wrapped in a DuplicatesCompletionStringTransformer. A call
    // with only the strings resolves here, since the primary constructor has no default
    // transformer.
    constructor(
        completions: Collection<String>,
        duplicateFinder: DuplicateFinder = EmptyDuplicateFinder.INSTANCE,
        lookupElementFactory: StringLiteralLookupElementFactory = SimpleLookupElementFactory.INSTANCE,
    ) : this(completions, DuplicatesCompletionStringTransformer(duplicateFinder), lookupElementFactory)
}
