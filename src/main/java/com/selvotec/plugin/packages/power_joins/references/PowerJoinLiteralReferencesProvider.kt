/*
 * Turns dotted power-join strings into references. getDeepRelationsEndingInField has the shared
 * Eloquent provider walk the relation path. It then ends the path with a column reference built
 * with the caller's lookup factory. EloquentRelationsEndingWithFieldReferences feeds it the
 * query's model wrapper and the plain lookup factory. It gives nothing when that wrapper has no
 * model info.
 */
package com.selvotec.plugin.packages.power_joins.references

import com.intellij.psi.PsiReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.EmptyDuplicateFinder
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringReferences
import com.selvotec.plugin.eloquent.completions.defaultEloquentWrapperFactory
import com.selvotec.plugin.eloquent.references.EloquentFieldReference
import com.selvotec.plugin.eloquent.references.EloquentLiteralReferencesProvider
import com.selvotec.plugin.eloquent.references.fieldFetchers.RealFieldsFetcher
import com.selvotec.plugin.eloquent.wrappers.EloquentInfoWrapper

/** Splits the `relation.column` strings of power joins into references. */
class PowerJoinLiteralReferencesProvider private constructor() {
    /**
     * There is one shared instance, since the constructor is private.
     */
    companion object {
        @JvmField
        val DEFAULT = PowerJoinLiteralReferencesProvider()
    }

    /** `posts.comments.body`: the relation path from [wrapper]'s model, then a column of the last relation's model. */
    fun getDeepRelationsEndingInField(target: CompletionTarget, wrapper: EloquentInfoWrapper, lookup: StringLiteralLookupElementFactory): List<PsiReference> =
        EloquentLiteralReferencesProvider.DEFAULT.getRelationPathEndingWith(target, wrapper) { column, model ->
            listOf(EloquentFieldReference(column, model, RealFieldsFetcher, EmptyDuplicateFinder.INSTANCE, lookup))
        }
}

/** `orderByPowerJoins('posts.title')`: relations of the query's model, then a column. */
class EloquentRelationsEndingWithFieldReferences : StringReferences {
    override fun references(context: CompletionContext, target: CompletionTarget): List<PsiReference> {
        // A wrapper whose eloquentInfo is null is dropped, so a query with an unknown model
        // produces no references at all.
        val wrapper = defaultEloquentWrapperFactory(context)?.takeIf { it.eloquentInfo() != null } ?: return emptyList()
        // For `posts.title`, `posts` resolves as a relation on the query's model and `title` as a
        // column of the model that `posts` leads to.
        return PowerJoinLiteralReferencesProvider.DEFAULT.getDeepRelationsEndingInField(target, wrapper, SimpleLookupElementFactory.INSTANCE)
    }
}

/** Property form of [CompletionContext.getMethodReference], as this package reads it. */
internal val CompletionContext.methodReference: MethodReference? get() = getMethodReference()
