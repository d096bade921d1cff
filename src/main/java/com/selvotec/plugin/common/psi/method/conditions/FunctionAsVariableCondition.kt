/*
 * Matches a call made through a variable, such as $handler(), by checking that the call's first
 * child is a variable whose name is in the set.
 */
package com.selvotec.plugin.common.psi.method.conditions

import com.jetbrains.php.lang.psi.elements.Variable
import com.jetbrains.php.lang.psi.elements.impl.FunctionReferenceImpl
import com.selvotec.plugin.common.completion.CompletionContext

class FunctionAsVariableCondition(private val variableNames: Set<String>): MethodCondition {
    constructor(vararg variableNames: String): this(variableNames.toSet())

    /**
     * The safe cast repeats the type check, so a first child that is not a variable yields null,
     * which never matches.
     */
    override fun accept(context: CompletionContext): Boolean =
        context.referenceElement is FunctionReferenceImpl &&
        context.referenceElement.firstPsiChild is Variable &&
        (context.referenceElement.firstPsiChild as? Variable)?.name in variableNames
}
