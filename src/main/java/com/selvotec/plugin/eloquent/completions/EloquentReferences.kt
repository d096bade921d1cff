package com.selvotec.plugin.eloquent.completions

import com.intellij.psi.PsiReference
import com.jetbrains.php.lang.psi.elements.ArrayHashElement
import com.jetbrains.php.lang.psi.elements.NewExpression
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.DuplicateFinder
import com.selvotec.plugin.common.duplicates.EmptyDuplicateFinder
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringReferences
import com.selvotec.plugin.eloquent.references.EloquentCastReference
import com.selvotec.plugin.eloquent.references.EloquentFieldReference
import com.selvotec.plugin.eloquent.references.EloquentLiteralReferencesProvider
import com.selvotec.plugin.eloquent.references.EloquentRelationReference
import com.selvotec.plugin.eloquent.references.allFields.AllFieldsLookupProvider
import com.selvotec.plugin.eloquent.references.allFields.EmptyAllFieldsLookupProvider
import com.selvotec.plugin.eloquent.references.fieldFetchers.EloquentFieldFetcher
import com.selvotec.plugin.eloquent.wrappers.EloquentInfoWrapper
import com.selvotec.plugin.eloquent.wrappers.EloquentMethodClassWrapper
import com.selvotec.plugin.eloquent.wrappers.NewClassWrapper

/** The model of the call's receiver chain (`User::query()->where(…)`, `$user->posts()->…`), or of `new Post(…)`. */
val defaultEloquentWrapperFactory: (CompletionContext) -> EloquentInfoWrapper? = { context ->
    context.getMethodReference()?.let { EloquentMethodClassWrapper(it) } ?: (context.referenceElement as? NewExpression)?.let { NewClassWrapper(it) }
}

/** The string is a column of the model that [wrapperFactory] finds; the with* copies change one setting. */
data class EloquentFieldsReferences(
    val fieldFetcher: EloquentFieldFetcher,
    val duplicateFinder: DuplicateFinder = EmptyDuplicateFinder.INSTANCE,
    val lookupElementFactory: StringLiteralLookupElementFactory = SimpleLookupElementFactory.INSTANCE,
    val wrapperFactory: (CompletionContext) -> EloquentInfoWrapper? = defaultEloquentWrapperFactory,
    val allFieldsLookupProvider: AllFieldsLookupProvider = EmptyAllFieldsLookupProvider.INSTANCE,
) : StringReferences {
    /**
     * Each with* returns a changed copy and leaves the receiver as it is, so one base instance can
     * be shared.
     */
    fun withFieldFetcher(fetcher: EloquentFieldFetcher) = copy(fieldFetcher = fetcher)
    fun withDuplicateFinder(finder: DuplicateFinder) = copy(duplicateFinder = finder)
    fun withLookupElementFactory(factory: StringLiteralLookupElementFactory) = copy(lookupElementFactory = factory)
    fun withWrapperFactory(factory: (CompletionContext) -> EloquentInfoWrapper?) = copy(wrapperFactory = factory)
    fun withAllFieldsLookupProvider(provider: AllFieldsLookupProvider) = copy(allFieldsLookupProvider = provider)

    /**
     * One reference spans the whole string and carries all five settings.
     */
    override fun references(context: CompletionContext, target: CompletionTarget): List<PsiReference> =
        model(wrapperFactory, context) { listOf(EloquentFieldReference(target, it, fieldFetcher, duplicateFinder, lookupElementFactory, allFieldsLookupProvider)) }
}

/** Relation names, nested with dots (`posts.comments`), as `has`/`withCount` take them. */
class EloquentRelationsReferences : StringReferences {
    /**
     * Always the default wrapper factory, unlike the field and single-relation references.
     */
    override fun references(context: CompletionContext, target: CompletionTarget): List<PsiReference> =
        model(defaultEloquentWrapperFactory, context) { EloquentLiteralReferencesProvider.DEFAULT.getRelationPathReferences(target, it) }
}

/** One relation name, the whole string. */
class EloquentOneRelationReferences(
    private val wrapperFactory: (CompletionContext) -> EloquentInfoWrapper? = defaultEloquentWrapperFactory,
) : StringReferences {
    /**
     * The default reads the receiver chain; another factory can supply the model from elsewhere.
     */
    override fun references(context: CompletionContext, target: CompletionTarget): List<PsiReference> =
        model(wrapperFactory, context) { listOf(EloquentRelationReference(target, it)) }
}

/** `with`/`load` strings: nested relations, then the columns to select (`posts.comments:id,body`). */
class EloquentRelationsWithFieldsReferences : StringReferences {
    override fun references(context: CompletionContext, target: CompletionTarget): List<PsiReference> =
        model(defaultEloquentWrapperFactory, context) { EloquentLiteralReferencesProvider.DEFAULT.getDeepRelationsAndFieldsReferences(target, it) }
}

/** Strings under a key of a `with([...])` array: relations and columns of the related model the key names. */
class EloquentWithMethodInnerReferences : StringReferences {
    override fun references(context: CompletionContext, target: CompletionTarget): List<PsiReference> {
        // The key is that of the nearest entry whose value holds the string, not the string's own entry.
        val entry = generateSequence(target.element.parent) { it.parent }.filterIsInstance<ArrayHashElement>()
            .firstOrNull { it.key?.textRange?.contains(target.element.textRange) != true }
        // A key with no static string value, such as a variable, gives no references.
        val key = entry?.key.getStaticStringValue() ?: return emptyList()
        return model(defaultEloquentWrapperFactory, context) {
            // A key `posts.comments:id` walks `posts` then `comments`; the `:id` column list is
            // cut off before splitting on dots.
            EloquentLiteralReferencesProvider.DEFAULT.getDeepRelationsAndFieldsReferences(target, it.related(key.substringBefore(':').split('.')))
        }
    }
}

/** Cast types in `withCasts(['column' => '…'])`. */
class EloquentCastValueReferences : StringReferences {
    /**
     * Needs no model, so this is the one reference list returned for any receiver.
     */
    override fun references(context: CompletionContext, target: CompletionTarget): List<PsiReference> = listOf(EloquentCastReference(target))
}

/** References only where a model is found, so strings of other receivers stay plain. */
private fun model(
    factory: (CompletionContext) -> EloquentInfoWrapper?,
    context: CompletionContext,
    references: (EloquentInfoWrapper) -> List<PsiReference>,
): List<PsiReference> = factory(context)?.takeIf { it.eloquentInfo() != null }?.let(references).orEmpty()
