package com.selvotec.plugin.common.lookups

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.selvotec.plugin.common.completion.CompletionString
import com.selvotec.plugin.common.completion.CompletionTarget

/** Makes the lookup item for one completion string. */
interface StringLiteralLookupElementFactory {
    fun create(s: CompletionString, target: CompletionTarget): LookupElement
}

/** The string as it is, with its type text. */
open class SimpleLookupElementFactory : StringLiteralLookupElementFactory {
    companion object {
        @JvmField
        val INSTANCE = SimpleLookupElementFactory()
    }

    override fun create(s: CompletionString, target: CompletionTarget): LookupElement =
        LookupElementBuilder.create(s.value).withTypeText(s.typeText)
}
