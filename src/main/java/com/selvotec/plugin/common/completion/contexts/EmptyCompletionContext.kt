/*
 * Stands for a completion position with no call around it. The element is kept as the reference,
 * the name is an empty string, and every other lookup yields null, false or zero.
 */
package com.selvotec.plugin.common.completion.contexts

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.selvotec.plugin.common.completion.CompletionContext

class EmptyCompletionContext(
    element: PsiElement,
) : CompletionContext(element.project, element) {
    override fun getName(): String = ""
    override fun getClassReference(): PhpTypedElement? = null
    override fun getMethodReference(): MethodReference? = null
    override fun isMethod(): Boolean = false

    override fun getPossibleClassFqn(deep: Boolean): List<String>? = null

    /**
     * Gives null for any index, including 0.
     */
    override fun getParameter(index: Int): PsiElement? = null
    override fun getParameterAmount(): Int = 0

    override fun guessParameterIndex(): Int = 0
    override fun guessParameterName(): String? = null
}
