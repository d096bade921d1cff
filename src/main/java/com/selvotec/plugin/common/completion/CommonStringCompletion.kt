/*
 * Turns a CompletionData source into string completion. All of its strings for the context are
 * fetched and passed through the transformer, and each remaining string is added as a lookup built
 * by the factory. Navigation skips the transformer and asks the data directly, using the target's
 * unquoted contents.
 */
package com.selvotec.plugin.common.completion

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.completion.transformers.EmptyCompletionStringTransformer
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringCompletion

/**
 * The usual string completion: the strings of [data], passed through [transformer], shown by
 * [lookupElementFactory]; navigation goes to what [data] gives for the string.
 */
open class CommonStringCompletion(
    private val data: CompletionData,
    private val transformer: CompletionStringTransformer = EmptyCompletionStringTransformer.INSTANCE,
    private val lookupElementFactory: StringLiteralLookupElementFactory = SimpleLookupElementFactory.INSTANCE,
) : StringCompletion {
    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        transformer.transform(data.getStrings(context), context, target).forEach {
            set.addElement(lookupElementFactory.create(it, target))
        }
    }

    /**
     * A null result from the data passes through unchanged.
     */
    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement>? =
        data.getGotoTargets(target.contents, context)
}
