package com.selvotec.plugin.eloquent.references.allFields

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.selvotec.plugin.common.completion.CompletionTarget

/** Extra lookups that write several fields at once, besides the one-field lookups. */
interface AllFieldsLookupProvider {
    fun lookups(fields: List<String>, target: CompletionTarget): List<LookupElement>
}

/**
 * Stateless, so the single shared INSTANCE serves every caller; the private constructor keeps it
 * the only one.
 */
class EmptyAllFieldsLookupProvider private constructor() : AllFieldsLookupProvider {
    companion object {
        @JvmField
        val INSTANCE = EmptyAllFieldsLookupProvider()
    }

    override fun lookups(fields: List<String>, target: CompletionTarget): List<LookupElement> = emptyList()
}

/** One lookup that fills the string's quotes so that every field becomes its own string: `a', 'b', 'c`. */
class SimpleValuesAllFieldsLookupProvider private constructor() : AllFieldsLookupProvider {
    companion object {
        @JvmField
        val INSTANCE = SimpleValuesAllFieldsLookupProvider()
    }

    /**
     * Fewer than two fields give nothing, since one field is already a one-field lookup. Fields a,
     * b, c join to `a', 'b', 'c`; the string's own opening and closing quotes close the first and
     * last.
     */
    override fun lookups(fields: List<String>, target: CompletionTarget): List<LookupElement> =
        if (fields.size < 2) emptyList() else listOf(LookupElementBuilder.create(fields.joinToString("', '")).withTypeText("all fields"))
}

/**
 * One lookup that writes every field as a key taking the request's input of that name; the last key
 * is left to its value like any single key lookup: `a' => $request->input('a'), 'b`.
 */
class AllKeysFromRequestLookupProvider private constructor() : AllFieldsLookupProvider {
    companion object {
        @JvmField
        val INSTANCE = AllKeysFromRequestLookupProvider()
    }

    /**
     * Every field but the last becomes a whole pair, and the last stays bare for the string's
     * closing quote. Fields a, b give `a' => $request->input('a'), 'b`, and the tail text shows
     * the ` => ` still to write.
     */
    override fun lookups(fields: List<String>, target: CompletionTarget): List<LookupElement> = if (fields.size < 2) emptyList() else listOf(
        LookupElementBuilder.create(fields.dropLast(1).joinToString("") { "$it' => \$request->input('$it'), '" } + fields.last())
            .withTailText(" => ").withTypeText("all fields from request")
    )
}
