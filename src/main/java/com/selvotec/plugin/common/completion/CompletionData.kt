package com.selvotec.plugin.common.completion

import com.intellij.psi.PsiElement

/** A source of completion strings, and of the elements each string navigates to. */
interface CompletionData {
    val name: String
    fun getStrings(context: CompletionContext): List<CompletionString>
    /**
     * [s] is the unquoted contents of the string at the caret; null means there is nowhere to go.
     */
    fun getGotoTargets(s: String, context: CompletionContext): List<PsiElement>?
}

/** One completion string, with an optional type text shown beside it. */
class CompletionString(val value: String, val typeText: String? = null)

/** Filters or rewrites the strings offered for one target. */
interface CompletionStringTransformer {
    fun transform(strings: List<CompletionString>, context: CompletionContext, target: CompletionTarget): List<CompletionString>
}
