package com.selvotec.plugin.common.lookups

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.selvotec.plugin.common.completion.CompletionString
import com.selvotec.plugin.common.completion.CompletionTarget

/** Makes the lookup item for one completion string. */
interface StringLiteralLookupElementFactory {
    fun create(s: CompletionString, target: CompletionTarget): LookupElement
    /**
     * Wraps a bare value in a CompletionString, so implementers write only the CompletionString
     * form.
     */
    fun create(value: String, target: CompletionTarget): LookupElement = create(CompletionString(value), target)
}

/** The string as it is, with its type text. */
open class SimpleLookupElementFactory : StringLiteralLookupElementFactory {
    companion object {
        @JvmField
        val INSTANCE = SimpleLookupElementFactory()
    }

    /**
     * The same value is both matched and inserted.
     */
    override fun create(s: CompletionString, target: CompletionTarget): LookupElement =
        LookupElementBuilder.create(s.value).withTypeText(s.typeText)
}

/** An array key: the tail shows the ` => ` that follows it. */
class ArrayKeyLookupElementFactory private constructor() : StringLiteralLookupElementFactory {
    companion object {
        @JvmField
        val INSTANCE = ArrayKeyLookupElementFactory()
    }

    /**
     * Tail text is only shown in the list; the ` => ` is not inserted.
     */
    override fun create(s: CompletionString, target: CompletionTarget): LookupElement =
        LookupElementBuilder.create(s.value).withTailText(" => ").withTypeText(s.typeText)
}
