package com.selvotec.plugin.eloquent

import com.intellij.psi.PsiReference
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.selvotec.plugin.common.completion.CompletionTarget

/** Adds to [result] the references of a string in [arrayCreation], when the array is one the provider knows. */
interface ArrayReferenceProvider {
    /**
     * Adds to [result] rather than returning a list, so several providers fill one list. An array
     * the provider does not know adds nothing.
     */
    fun process(target: CompletionTarget, arrayCreation: ArrayCreationExpression, type: ArrayReferenceType, result: MutableList<PsiReference>)
}

/** Adds to [result] the references of the string index of [arrayAccess] (`$x['key']`). */
interface ArrayAccessReferenceProvider {
    /**
     * Appends, like [ArrayReferenceProvider], so providers can share one list.
     */
    fun process(target: CompletionTarget, arrayAccess: ArrayAccessExpression, result: MutableList<PsiReference>)
}
