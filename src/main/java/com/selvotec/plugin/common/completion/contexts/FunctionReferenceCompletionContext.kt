/*
 * Context for an argument of a function call. The name is read lazily from the reference, and
 * argument handling is left to ParameterListOwnerCompletionContext.
 */
package com.selvotec.plugin.common.completion.contexts

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.FunctionReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.selvotec.plugin.common.helpers.getOwnerPossibleClassFqn

class FunctionReferenceCompletionContext(
    private val functionReference: FunctionReference,
    parameter: PsiElement,
) : ParameterListOwnerCompletionContext(
    functionReference,
    parameter,
) {

    /**
     * Computed on the first getName call and reused after that.
     */
    private val lazyName: Lazy<String?> = lazy { functionReference.name }

    override fun getName(): String? = lazyName.value

    override fun isMethod(): Boolean = false

    /**
     * Yields a receiver only if the reference is also a MethodReference; isMethod still answers
     * false in that case.
     */
    override fun getClassReference(): PhpTypedElement? = (functionReference as? MethodReference)?.classReference as? PhpTypedElement

    override fun getMethodReference(): MethodReference? = functionReference as? MethodReference

    override fun getPossibleClassFqn(deep: Boolean): List<String>? = getOwnerPossibleClassFqn(functionReference, deep)
}
