package com.selvotec.plugin.misc.classFields

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceBase
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.Field
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionString
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.helpers.getPossibleClassFqnListWithDeepTypeFetch
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringReferences
import com.selvotec.plugin.common.helpers.arrayValues

/**
 * A dotted path of fields, like `address.city`: one reference per segment. The first segment is a
 * field of the classes [typeOf] gives, each next one a field of the class the previous field's
 * declared or documented type names. [fields] and [filter] pick the fields a segment may name;
 * they are also the segment's completion variants.
 */
open class ClassDeepFieldsCompletion(
    private val lookup: StringLiteralLookupElementFactory,
    private val typeOf: (CompletionContext) -> Collection<PhpClass>,
    private val fields: (PhpClass) -> Collection<Field>,
    private val filter: (Field) -> Boolean,
) : StringReferences {
    override fun references(context: CompletionContext, target: CompletionTarget): List<PsiReference> {
        val segments = target.contents.split('.')
        // Each segment starts after the previous one and its dot. For `address.city` at offset 1,
        // address covers 1..8 and city covers 9..13.
        var start = target.defaultRange.startOffset
        // walk gives one pair per segment, so index i matches segments[i].
        return walk(context, segments).mapIndexed { i, (candidates, field) ->
            val range = TextRange.from(start, segments[i].length)
            start += segments[i].length + 1
            FieldReference(target, range, candidates, field)
        }
    }

    /** Per segment: the fields it may name and the one it names (null from an unknown segment on). */
    protected fun walk(context: CompletionContext, path: List<String>): List<Pair<List<Field>, Field?>> {
        var classes = typeOf(context)
        return path.map { name ->
            val candidates = classes.flatMap(fields).filter(filter)
            // Where several candidates share the name, the first one is taken.
            val field = candidates.firstOrNull { it.name == name }
            // An unknown segment leaves no classes, so every later segment has no candidates and
            // resolves to null.
            classes = field?.let { classesOf(it.type, context) }.orEmpty()
            candidates to field
        }
    }

    protected inner class FieldReference(
        private val target: CompletionTarget,
        range: TextRange,
        private val candidates: List<Field>,
        private val field: Field?,
    ) : PsiReferenceBase<PsiElement>(target.element, range) {
        /**
         * Null where the segment names no known field, which leaves the segment unresolved.
         */
        override fun resolve(): PsiElement? = field

        override fun getVariants(): Array<Any> =
            candidates.map { lookup.create(CompletionString(it.name), target) }.toTypedArray()
    }

    companion object {
        /** The classes of the call's first argument, the object the data_* helpers read. */
        @JvmField
        val getFirstParameterType: (CompletionContext) -> Collection<PhpClass> = { context ->
            (context.getParameter(0) as? PhpTypedElement)?.let { classesOf(it.type, context) }.orEmpty()
        }

        /**
         * A type may name several classes, and one FQN may match several indexed classes. All of
         * them are kept.
         */
        private fun classesOf(type: PhpType, context: CompletionContext): List<PhpClass> =
            type.getPossibleClassFqnListWithDeepTypeFetch(context.project)
                .flatMap { context.settings.phpIndex.getClassesByFQN(it) }
    }
}

/** The same path given as an array of strings, one segment each: `['address', 'city']`. */
class ClassDeepArrayedFieldsCompletion(
    lookup: StringLiteralLookupElementFactory,
    typeOf: (CompletionContext) -> Collection<PhpClass>,
    fields: (PhpClass) -> Collection<Field>,
    filter: (Field) -> Boolean,
) : ClassDeepFieldsCompletion(lookup, typeOf, fields, filter) {
    override fun references(context: CompletionContext, target: CompletionTarget): List<PsiReference> {
        // The array's values up to this string are the path that leads to it.
        val values = (target.element.parent?.parent as? ArrayCreationExpression)?.arrayValues().orEmpty()
        // For `['address', 'city']` at `city`, the path is address then city.
        val path = values.take(values.indexOf(target.element) + 1).map { (it as? StringLiteralExpression)?.contents }
        // A string not found among the values gives an empty path, and a non-string before it
        // breaks the chain. Either case yields no reference.
        if (path.isEmpty() || null in path) return emptyList()
        // Only this string's step is kept; the earlier segments serve to steer the walk.
        val (candidates, field) = walk(context, path.filterNotNull()).last()
        return listOf(FieldReference(target, target.defaultRange, candidates, field))
    }
}
