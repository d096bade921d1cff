/*
 * References for Eloquent relation, column and cast names inside strings, plus a provider that
 * splits compound strings into one reference per name. Each model reference asks its
 * EloquentInfoWrapper for the model info at resolve and completion time. The provider cuts a
 * string like `author.posts:id,title` into StringPartTargets with their own text ranges. It pairs
 * each relation part with the wrapper related through the parts before it, so each name resolves
 * against the model reached so far.
 */
package com.selvotec.plugin.eloquent.references

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceBase
import com.jetbrains.php.PhpIndex
import com.selvotec.plugin.common.completion.CompletionString
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.completion.targets.StringPartTarget
import com.selvotec.plugin.common.duplicates.DuplicateFinder
import com.selvotec.plugin.common.duplicates.EmptyDuplicateFinder
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.eloquent.references.allFields.AllFieldsLookupProvider
import com.selvotec.plugin.eloquent.references.allFields.EmptyAllFieldsLookupProvider
import com.selvotec.plugin.eloquent.references.fieldFetchers.AllFieldsFetcher
import com.selvotec.plugin.eloquent.references.fieldFetchers.EloquentFieldFetcher
import com.selvotec.plugin.eloquent.references.fieldFetchers.RealFieldsFetcher
import com.selvotec.plugin.eloquent.wrappers.EloquentInfoWrapper

/** A column of the wrapper's model: resolves to its declaration, offers the fetcher's fields not yet written. */
class EloquentFieldReference(
    private val target: CompletionTarget,
    private val wrapper: EloquentInfoWrapper,
    private val fieldFetcher: EloquentFieldFetcher,
    private val duplicateFinder: DuplicateFinder,
    private val lookup: StringLiteralLookupElementFactory = SimpleLookupElementFactory.INSTANCE,
    private val allFieldsLookupProvider: AllFieldsLookupProvider = EmptyAllFieldsLookupProvider.INSTANCE,
) : PsiReferenceBase<PsiElement>(target.element, target.defaultRange) {
    /**
     * No model info gives an empty list, so the reference resolves to null and offers nothing.
     */
    private fun fields() = wrapper.eloquentInfo()?.let { fieldFetcher.fetch(it) }.orEmpty()

    /**
     * Takes the first field whose name equals the written text exactly; if a fetcher lists a name
     * twice, the first wins.
     */
    override fun resolve(): PsiElement? = fields().firstOrNull { it.name == target.contents }?.element

    override fun getVariants(): Array<Any> {
        // Names already written, per the duplicate finder, are dropped before both the single
        // lookups and the all-fields lookups are built.
        val written = duplicateFinder.findDuplicates(target)
        val fields = fields().filter { it.name !in written }
        // Each lookup carries the field's type text beside its name. The all-fields provider adds
        // its extra lookups from the same filtered names.
        return (fields.map { lookup.create(CompletionString(it.name, it.typeText), target) } +
            allFieldsLookupProvider.lookups(fields.map { it.name }, target)).toTypedArray()
    }
}

/** A relation of the wrapper's model: resolves to its method. */
class EloquentRelationReference(private val target: CompletionTarget, private val wrapper: EloquentInfoWrapper) :
    PsiReferenceBase<PsiElement>(target.element, target.defaultRange) {
    /**
     * Looked up by the exact relation name in the model's relation map.
     */
    override fun resolve(): PsiElement? = wrapper.eloquentInfo()?.relations?.get(target.contents)?.method

    /**
     * Every relation is offered, with its kind as the type text; unlike fields, none are filtered
     * out as already written.
     */
    override fun getVariants(): Array<Any> = wrapper.eloquentInfo()?.relations?.values.orEmpty()
        .map { SimpleLookupElementFactory.INSTANCE.create(CompletionString(it.name, it.kind), target) }.toTypedArray()
}

/** A cast type: the built-in names, or a cast class by its name. */
class EloquentCastReference(private val target: CompletionTarget) : PsiReferenceBase<PsiElement>(target.element, target.defaultRange) {
    /**
     * Only offered in completion; resolve does not consult this list.
     */
    private val builtIn = listOf(
        "array", "as_array_object", "as_collection", "as_encrypted_array_object", "as_encrypted_collection", "boolean",
        "collection", "date", "datetime", "decimal:2", "double", "encrypted", "encrypted:array", "float", "hashed",
        "immutable_date", "immutable_datetime", "integer", "json", "object", "real", "string", "timestamp",
    )

    /**
     * Text after a colon is dropped before the class lookup, so `App\Casts\Money:EUR` looks up
     * `App\Casts\Money` after getNormalizedNamespace.
     */
    override fun resolve(): PsiElement? =
        PhpIndex.getInstance(target.element.project).getClassesByFQN(target.contents.substringBefore(':').getNormalizedNamespace()).firstOrNull()

    override fun getVariants(): Array<Any> = builtIn.map { SimpleLookupElementFactory.INSTANCE.create(it, target) }.toTypedArray()
}

/** Splits strings that name relations and columns into one reference per name. */
class EloquentLiteralReferencesProvider private constructor() {
    companion object {
        /**
         * The constructor is private, so this shared instance is the one callers use.
         */
        @JvmField
        val DEFAULT = EloquentLiteralReferencesProvider()
    }

    /** `a.b.c`: each relation from the model the previous one leads to. */
    fun getRelationPathReferences(target: CompletionTarget, wrapper: EloquentInfoWrapper): List<PsiReference> =
        parts(target, target.contents, 0, '.').mapIndexed { i, part -> EloquentRelationReference(part, wrapper.related(relations(target).take(i))) }

    /** `a.b:col1,col2`: the relation path, then columns of the last relation's model. */
    fun getDeepRelationsAndFieldsReferences(target: CompletionTarget, wrapper: EloquentInfoWrapper): List<PsiReference> {
        // Without a colon, the whole string is a relation path.
        val colon = target.contents.indexOf(':')
        if (colon < 0) return getRelationPathReferences(target, wrapper)
        // relations() keeps only the part before the colon, so `author.posts:id` leads to the
        // posts model of the author.
        val related = wrapper.related(relations(target))
        // parts() uses only the start of a range, so the full range is passed with the text before
        // the colon. Column parts start at colon + 1: in `posts:id,title` they sit at offsets 6
        // and 9 of the contents.
        return getRelationPathReferences(StringPartTarget(target.element, target.contents.substring(0, colon), target.defaultRange), wrapper) +
            parts(target, target.contents.substring(colon + 1), colon + 1, ',')
                .map { EloquentFieldReference(it, related, RealFieldsFetcher, EmptyDuplicateFinder.INSTANCE) }
    }

    /** `a.b.x`: the relation path `a.b`, then [last] for `x` on the model that path leads to. */
    fun getRelationPathEndingWith(
        target: CompletionTarget,
        wrapper: EloquentInfoWrapper,
        last: (CompletionTarget, EloquentInfoWrapper) -> List<PsiReference>,
    ): List<PsiReference> {
        // The last dot splits the path from the final name: `author.posts.title` gives path
        // `author.posts` and tail `title`.
        val dot = target.contents.lastIndexOf('.')
        if (dot < 0) return last(target, wrapper)
        // Sub-target ranges are absolute in the element, counted from the target's range start.
        // With the range starting at 1 and the dot at 12, the path covers 1–13 and the tail begins
        // at 14.
        val start = target.defaultRange.startOffset
        val path = StringPartTarget(target.element, target.contents.substring(0, dot), TextRange(start, start + dot))
        val tail = StringPartTarget(target.element, target.contents.substring(dot + 1), TextRange(start + dot + 1, target.defaultRange.endOffset))
        // [last] gets the wrapper related through every path segment, so it works on the model the
        // path ends at.
        return getRelationPathReferences(path, wrapper) + last(tail, wrapper.related(path.contents.split('.')))
    }

    /** A relation when the model has one of that name, else a field. */
    fun getOneFieldOrRelationReferences(
        target: CompletionTarget,
        wrapper: EloquentInfoWrapper,
        duplicateFinder: DuplicateFinder,
        lookup: StringLiteralLookupElementFactory,
    ): List<PsiReference> = listOf(
        if (wrapper.eloquentInfo()?.relations?.containsKey(target.contents) == true) EloquentRelationReference(target, wrapper)
        else EloquentFieldReference(target, wrapper, AllFieldsFetcher, duplicateFinder, lookup)
    )

    /**
     * Relation names up to any colon, split on dots: `a.b:id` gives [a, b]. For the i-th part,
     * getRelationPathReferences takes the first i of them, so part 0 uses the wrapper itself.
     */
    private fun relations(target: CompletionTarget): List<String> = target.contents.substringBefore(':').split('.')

    /** The [delimiter]-separated parts of [text], which starts at [offset] in the target's contents. */
    private fun parts(target: CompletionTarget, text: String, offset: Int, delimiter: Char): List<CompletionTarget> {
        // start tracks the offset of each raw part, moving by its length plus the one-character
        // delimiter.
        var start = target.defaultRange.startOffset + offset
        return text.split(delimiter).map { part ->
            val trimmed = part.trimStart()
            // Leading spaces move the part's start forward: in `id, title` the raw part ` title`
            // starts one later, at the `t`.
            val from = start + part.length - trimmed.length
            start += part.length + 1
            // Trailing spaces are cut from both the text and the range, so the range covers only
            // the name.
            StringPartTarget(target.element, trimmed.trimEnd(), TextRange(from, from + trimmed.trimEnd().length))
        }
    }
}
