/*
 * Accepts only function references, not method calls, whose name from the completion context is in
 * the set; a null name never matches.
 */
package com.selvotec.plugin.common.psi.method.conditions

import com.jetbrains.php.lang.psi.elements.impl.FunctionReferenceImpl
import com.selvotec.plugin.common.completion.CompletionContext

class FunctionNameCondition(private val functionNames: Set<String>): MethodCondition {
    override fun accept(context: CompletionContext): Boolean =
        context.referenceElement is FunctionReferenceImpl && context.getName() in functionNames
}
