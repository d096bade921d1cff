/*
 * Builds the completion context for an argument inside a parameter list. It picks a specialised
 * context from the list's owner and falls back to this generic one, which reads the list directly.
 * The fallback keeps the owner as referenceElement and derives the name, receiver and method
 * status from the owner's runtime type. Argument lookups go to the ParameterList itself.
 */
package com.selvotec.plugin.common.completion.contexts

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.NewExpression
import com.jetbrains.php.lang.psi.elements.ParameterList
import com.jetbrains.php.lang.psi.elements.ParameterListOwner
import com.jetbrains.php.lang.psi.elements.PhpAttribute
import com.jetbrains.php.lang.psi.elements.PhpReference
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.jetbrains.php.lang.psi.elements.impl.FunctionReferenceImpl
import com.jetbrains.php.lang.psi.elements.impl.ParameterListImpl
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.helpers.getOwnerPossibleClassFqn

class ParameterListCompletionContext private constructor(
    private val parameterList: ParameterList,
    private val parameter: PsiElement,
) : CompletionContext(
    parameterList.project,
    parameterList.parent,
) {
    companion object {
        // Picks the context type matching the owner of the parameter list.
        fun create(parameterList: ParameterList, parameter: PsiElement): CompletionContext {
            val parent = parameterList.parent

            // Branches are tried in order, so the first owner type that matches wins.
            return when {
                parent is MethodReference -> MethodReferenceCompletionContext(parent, parameter)
                parent is NewExpression -> NewExpressionCompletionContext(parent, parameter)
                parent is PhpAttribute -> PhpAttributeCompletionContext(parent, parameter)
                parent is FunctionReferenceImpl -> {
                    // A first child that is a PhpTypedElement becomes an invoked call on that
                    // expression. Any other first child, including null, gives a function
                    // reference context.
                    parent.firstPsiChild.let { first ->
                        if (first is PhpTypedElement) {
                            InvokedCallCompletionContext(parent, first, parameter)
                        } else {
                            FunctionReferenceCompletionContext(parent, parameter)
                        }
                    }
                }

                else -> ParameterListCompletionContext(parameterList, parameter)
            }
        }
    }

    /**
     * Computed once; null when the owner is not a PhpReference.
     */
    private val lazyName: Lazy<String?> = lazy { (referenceElement as? PhpReference)?.name }

    override fun getName(): String? = lazyName.value

    override fun getClassReference(): PhpTypedElement? = getMethodReference()?.classReference as? PhpTypedElement
    override fun getMethodReference(): MethodReference? = referenceElement as? MethodReference

    override fun isMethod() = this.referenceElement is MethodReference

    /**
     * Returns null when the owner is not a ParameterListOwner; otherwise the owner is handed to
     * getOwnerPossibleClassFqn.
     */
    override fun getPossibleClassFqn(deep: Boolean): List<String>? {
        return (referenceElement as? ParameterListOwner)?.let {
            getOwnerPossibleClassFqn(it, deep)
        }
    }

    override fun getParameter(index: Int): PsiElement? {
        return parameterList.getParameter(index)
    }

    override fun getParameterAmount(): Int {
        return parameterList.parameters.size
    }

    /**
     * Because forEachIndexed is inline, return index leaves this method at the first element equal
     * to parameter. If nothing matches, the loop yields Unit and let turns it into null. For
     * example, with arguments [a, parameter, c] the result is 1.
     */
    override fun guessParameterIndex(): Int? {
        return parameterList.parameters.forEachIndexed { index, element ->
            if (element == parameter) {
                return index
            }
        }.let { null }
    }

    /**
     * Gives the text of the name identifier that ParameterListImpl finds for the argument, or null
     * when it finds none.
     */
    override fun guessParameterName(): String? {
        return ParameterListImpl
            .getNameIdentifier(parameter)
            ?.text
    }
}
