/*
 * Treats an array index as a one-argument call named offsetGet on the accessed value, and reports
 * isMethod as true. The receiver is taken from the enclosing ArrayAccessExpression, and the given
 * parameter is the only argument, at index 0.
 */
package com.selvotec.plugin.common.completion.contexts

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression
import com.jetbrains.php.lang.psi.elements.ArrayIndex
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.selvotec.plugin.common.completion.CompletionContext

class ArrayAccessCompletionContext(
    arrayIndex: ArrayIndex,
    private val parameter: PsiElement,
) : CompletionContext(
    arrayIndex.project,
    arrayIndex,
) {
    /**
     * Null when the index's parent is not an ArrayAccessExpression or when its accessed value is
     * not a PhpTypedElement.
     */
    private val classReference: PhpTypedElement? = (arrayIndex.parent as? ArrayAccessExpression)?.value as? PhpTypedElement

    override fun getName(): String = "offsetGet"

    override fun getClassReference(): PhpTypedElement? = classReference
    override fun getMethodReference(): MethodReference? = null

    override fun isMethod() = true

    override fun getPossibleClassFqn(deep: Boolean): List<String>? = null

    /**
     * Only index 0 maps to the stored parameter; for example, index 1 gives null.
     */
    override fun getParameter(index: Int): PsiElement? {
        return if (index == 0) parameter else null
    }

    override fun getParameterAmount(): Int = 1

    override fun guessParameterIndex(): Int = 0

    override fun guessParameterName(): String? = null
}
