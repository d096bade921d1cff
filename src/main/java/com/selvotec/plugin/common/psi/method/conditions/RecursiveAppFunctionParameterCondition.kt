/*
 * Tests whether the method call being completed belongs to a chain that starts at app('...'),
 * where the first argument is a string literal equal to parameter. accept fetches the context's
 * method reference, and check then recurses through any receiver that is itself a method call.
 */
package com.selvotec.plugin.common.psi.method.conditions

import com.jetbrains.php.lang.psi.elements.FunctionReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.completion.CompletionContext

class RecursiveAppFunctionParameterCondition(private val parameter: String) : MethodCondition {
    override fun accept(context: CompletionContext): Boolean {
        val methodReference = context.getMethodReference() ?: return false
        return check(methodReference)
    }

    private fun check(reference: MethodReference): Boolean {
        val classReference = reference.classReference
        if (classReference is MethodReference) {
            return check(classReference)
        }
        if (classReference is FunctionReference) {
            if (classReference.name != "app") return false
            if (classReference.parameters.isEmpty()) return false
            // A first argument that is not a literal, such as a variable or a constant, casts to
            // null, so the comparison fails.
            val nameParameter = classReference.parameters[0] as? StringLiteralExpression
            return nameParameter?.contents == parameter
        }
        return false
    }
}
