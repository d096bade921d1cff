/*
 * Context for a constructor argument in a new expression. The reported name is __construct, the
 * receiver is the instantiated class reference, and candidate FQNs come from
 * getOwnerPossibleClassFqn applied to the whole expression.
 */
package com.selvotec.plugin.common.completion.contexts

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.NewExpression
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.selvotec.plugin.common.helpers.getOwnerPossibleClassFqn

class NewExpressionCompletionContext(
    private val newExpression: NewExpression,
    parameter: PsiElement,
) : ParameterListOwnerCompletionContext(
    newExpression,
    parameter,
) {

    override fun getName(): String = "__construct"

    override fun isMethod() = true

    /**
     * Null if the class reference is absent or not a PhpTypedElement.
     */
    override fun getClassReference(): PhpTypedElement? = newExpression.classReference as? PhpTypedElement
    override fun getMethodReference(): MethodReference? = null

    override fun getPossibleClassFqn(deep: Boolean): List<String>? = getOwnerPossibleClassFqn(newExpression, deep)
}
