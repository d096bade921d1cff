package com.selvotec.plugin.common.completion

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement

/** The string being completed: its element, its unquoted [contents] and their range in the element. */
interface CompletionTarget {
    val element: PsiElement
    val contents: String
    /**
     * The range is relative to the element, as PsiReferenceBase takes it.
     */
    val defaultRange: TextRange
}
