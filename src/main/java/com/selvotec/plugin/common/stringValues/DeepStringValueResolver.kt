package com.selvotec.plugin.common.stringValues

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.BinaryExpression
import com.jetbrains.php.lang.psi.elements.ClassConstantReference
import com.jetbrains.php.lang.psi.elements.Field
import com.jetbrains.php.lang.psi.elements.FunctionReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.stringValues.functionStringValues.EnvFunction
import com.selvotec.plugin.common.stringValues.functionStringValues.FunctionStringValue

/** Past this depth a chain of constants and calls is given up, so cycles end. */
private const val MAX_DEPTH = 10

/** The functions a string may be computed with, by PHP function name. */
fun getDeepStringFunctions(): Map<String, FunctionStringValue> = mapOf("env" to EnvFunction.INSTANCE)

/**
 * Resolves literals, `.` concatenations, `X::class`, class constants and calls of [functions];
 * anything else has no known value.
 */
class DeepStringValueResolver(private val functions: Map<String, FunctionStringValue>) : StringValueResolver {
    override fun recursiveGet(element: PsiElement?, depth: Int): StringValue? {
        // With MAX_DEPTH 10, depths up to 10 resolve and depth 11 gives null. Every nested step
        // adds 1.
        if (depth > MAX_DEPTH) return null
        // Literals and `X::class` need no resolving.
        element.getStaticStringValue()?.let { return StringValue(it, emptyList()) }
        // Order matters here: MethodReference is a kind of FunctionReference, so it comes first
        // and keeps `$x->env()` from counting as `env()`.
        return when (element) {
            is BinaryExpression -> {
                // Only concatenation is joined. Any other operator, such as `??`, gives no value.
                if (element.operation?.text != ".") return null
                // Either side unknown makes the whole expression unknown.
                val left = recursiveGet(element.leftOperand, depth + 1) ?: return null
                val right = recursiveGet(element.rightOperand, depth + 1) ?: return null
                // For example, `'app' . '.name'` gives `app.name`. The dependencies of both sides
                // are kept, repeats included.
                StringValue(left.value + right.value, left.dependencies + right.dependencies)
            }
            is ClassConstantReference -> {
                // The constant may live in another file, whose edits change the value.
                val field = element.resolve() as? Field ?: return null
                // A constant that resolves to no Field, or that has no resolvable default, gives
                // null.
                recursiveGet(field.defaultValue, depth + 1)?.addDeps(listOfNotNull(field.containingFile?.virtualFile))
            }
            is MethodReference -> null
            is FunctionReference -> functions[element.name]?.get(element, this, depth)
            else -> null
        }
    }
}
