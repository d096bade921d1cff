/*
 * Models a call whose callee is itself a typed expression. That expression becomes the receiver
 * and the name is __invoke. Candidate classes are looked up from the expression through
 * getPossibleClassFqnFromTyped rather than from the call.
 */
package com.selvotec.plugin.common.completion.contexts

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.FunctionReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.selvotec.plugin.common.helpers.getPossibleClassFqnFromTyped

class InvokedCallCompletionContext(
    functionReference: FunctionReference,
    private val variable: PhpTypedElement,
    parameter: PsiElement,
) : ParameterListOwnerCompletionContext(
    functionReference,
    parameter,
) {

    override fun getName(): String = "__invoke"

    override fun isMethod() = true

    /**
     * Never null, unlike the nullable receivers in the other contexts.
     */
    override fun getClassReference(): PhpTypedElement = variable
    override fun getMethodReference(): MethodReference? = null

    override fun getPossibleClassFqn(deep: Boolean): List<String>? = getPossibleClassFqnFromTyped(variable, deep)
}
