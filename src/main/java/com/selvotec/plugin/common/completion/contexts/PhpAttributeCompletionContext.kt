/*
 * Context for an argument of a PHP attribute, handled like a constructor call. The name is
 * __construct, the receiver is the attribute's class reference, and candidate FQNs come from
 * getOwnerPossibleClassFqn applied to the attribute.
 */
package com.selvotec.plugin.common.completion.contexts

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpAttribute
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.selvotec.plugin.common.helpers.getOwnerPossibleClassFqn

class PhpAttributeCompletionContext(
    private val phpAttribute: PhpAttribute,
    parameter: PsiElement,
) : ParameterListOwnerCompletionContext(
    phpAttribute,
    parameter,
) {

    override fun getName(): String = "__construct"

    override fun isMethod() = true

    /**
     * Null when the class reference is missing or is not a PhpTypedElement.
     */
    override fun getClassReference(): PhpTypedElement? = phpAttribute.classReference as? PhpTypedElement
    override fun getMethodReference(): MethodReference? = null

    override fun getPossibleClassFqn(deep: Boolean): List<String>? = getOwnerPossibleClassFqn(phpAttribute, deep)
}
