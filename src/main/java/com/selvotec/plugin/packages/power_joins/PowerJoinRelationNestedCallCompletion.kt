package com.selvotec.plugin.packages.power_joins

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionString
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.eloquent.EloquentRelation
import com.selvotec.plugin.eloquent.completions.defaultEloquentWrapperFactory

/**
 * Keys (or values) of a join call's callback array, as in
 * `joinRelationship('posts.comments', ['comments' => fn ($join) => …])`: the relations of the path
 * in the first argument, each taken on the model the previous one leads to.
 */
class PowerJoinRelationNestedCallCompletion(private val lookup: StringLiteralLookupElementFactory) : StringCompletion {
    private fun relations(context: CompletionContext): List<EloquentRelation> {
        val wrapper = defaultEloquentWrapperFactory(context) ?: return emptyList()
        // When the first argument is not a static string, there is no path and no completion.
        val path = context.getParameter(0).getStaticStringValue()?.split('.') ?: return emptyList()
        // For `posts.comments`, `posts` is looked up on the query's model and `comments` on the
        // model `posts` leads to. A segment that does not resolve is skipped, and the segments
        // after it are still tried.
        return path.indices.mapNotNull { i -> wrapper.related(path.take(i)).eloquentInfo()?.relations?.get(path[i]) }
    }

    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        // Each relation on the path is offered, with its kind as type text.
        set.addAllElements(relations(context).map { lookup.create(CompletionString(it.name, it.kind), target) })
    }

    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement> =
        relations(context).filter { it.name == target.contents }.map { it.method }
}

/** A relation as a key of the callback array: the tail shows the join callback it takes. */
class PowerJoinArrayKeyLookupFactory private constructor() : StringLiteralLookupElementFactory {
    companion object {
        @JvmField
        val INSTANCE = PowerJoinArrayKeyLookupFactory()
    }

    /**
     * Only the name is inserted. The `=> fn ($join)` tail is display text.
     */
    override fun create(s: CompletionString, target: CompletionTarget): LookupElement =
        LookupElementBuilder.create(s.value).withTailText(" => fn (\$join)").withTypeText(s.typeText)
}
