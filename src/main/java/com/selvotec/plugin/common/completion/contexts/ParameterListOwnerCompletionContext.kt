package com.selvotec.plugin.common.completion.contexts

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.ParameterListOwner
import com.jetbrains.php.lang.psi.elements.impl.ParameterListImpl
import com.selvotec.plugin.common.completion.CompletionContext

/** A call that owns a parameter list, with the argument that holds the caret. */
abstract class ParameterListOwnerCompletionContext(
    private val owner: ParameterListOwner,
    private val parameter: PsiElement,
) : CompletionContext(owner.project, owner) {
    /**
     * The index is among the written arguments, named ones included.
     */
    override fun getParameter(index: Int): PsiElement? = owner.getParameter(index)

    /**
     * This counts the written arguments, not the callee's declared parameters.
     */
    override fun getParameterAmount(): Int = owner.parameters.size

    /** Null when the caret argument is not among the owner's arguments. */
    override fun guessParameterIndex(): Int? = owner.parameters.indexOf(parameter).takeIf { it >= 0 }

    /** The label of a named argument, such as `name: 'x'`; null for positional arguments. */
    override fun guessParameterName(): String? = ParameterListImpl.getNameIdentifier(parameter)?.text
}
