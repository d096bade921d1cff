/*
 * Tests whether the method call being completed is made on a chain whose leftmost receiver is a
 * variable with one of the given names, walking through nested method-call receivers.
 */
package com.selvotec.plugin.common.psi.method.conditions

import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.Variable
import com.selvotec.plugin.common.completion.CompletionContext

class RecursiveVariableNameCondition(vararg variableName: String) : MethodCondition {
    private val variableNames = variableName.toSet()

    override fun accept(context: CompletionContext): Boolean {
        val methodReference = context.getMethodReference() ?: return false
        return isVariableName(methodReference)
    }

    private fun isVariableName(reference: MethodReference): Boolean {
        val classReference = reference.classReference
        // A variable whose name is not listed falls through to false, because it is not a method
        // call.
        if (classReference is Variable && variableNames.contains(classReference.name)) {
            return true
        } else if (classReference is MethodReference) {
            return isVariableName(classReference)
        }
        return false
    }
}
