/*
 * Context for an argument of a method call. The name, the receiver and the candidate class FQNs
 * all come from the MethodReference, and the name is read lazily on first use.
 */
package com.selvotec.plugin.common.completion.contexts

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.selvotec.plugin.common.helpers.getOwnerPossibleClassFqn

class MethodReferenceCompletionContext(
    private val methodReference: MethodReference,
    parameter: PsiElement,
) : ParameterListOwnerCompletionContext(
    methodReference,
    parameter,
) {

    private val lazyName: Lazy<String?> = lazy { methodReference.name }

    /**
     * With this constructor, the method reference also serves as the parameter element passed to
     * the superclass.
     */
    constructor(methodReference: MethodReference) : this(methodReference, methodReference)

    override fun getName(): String? = lazyName.value

    override fun isMethod() = true

    /**
     * Null when the receiver is missing or is not a PhpTypedElement.
     */
    override fun getClassReference(): PhpTypedElement? = methodReference.classReference as? PhpTypedElement

    override fun getMethodReference(): MethodReference = methodReference

    override fun getPossibleClassFqn(deep: Boolean): List<String>? = getOwnerPossibleClassFqn(methodReference, deep)
}
