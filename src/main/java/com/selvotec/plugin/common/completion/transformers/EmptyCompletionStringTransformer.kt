/*
 * Provides one shared no-op transformer that returns the given completion strings unchanged, for
 * callers that need a transformer but no filtering.
 */
package com.selvotec.plugin.common.completion.transformers

import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionString
import com.selvotec.plugin.common.completion.CompletionStringTransformer
import com.selvotec.plugin.common.completion.CompletionTarget

/** Leaves the strings as they are. */
class EmptyCompletionStringTransformer private constructor() : CompletionStringTransformer {
    companion object {
        /**
         * JvmField makes INSTANCE a plain static field, reachable from Java without a getter.
         */
        @JvmField
        val INSTANCE = EmptyCompletionStringTransformer()
    }

    override fun transform(strings: List<CompletionString>, context: CompletionContext, target: CompletionTarget): List<CompletionString> = strings
}
