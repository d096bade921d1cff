/*
 * Tests whether the method call being completed is made on one of a set of classes, looking
 * through any chain of method calls to its leftmost receiver. A static class reference is compared
 * by its fully qualified name. Any other typed receiver matches if any of its inferred types is in
 * the set.
 */
package com.selvotec.plugin.common.psi.method.conditions

import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.selvotec.plugin.common.completion.CompletionContext

class RecursiveFacadeClassNameCondition(private val classFqn: Set<String>) : MethodCondition {
    override fun accept(context: CompletionContext): Boolean {
        val methodReference = context.getMethodReference() ?: return false
        return isClassName(methodReference)
    }

    private fun isClassName(reference: MethodReference): Boolean {
        val classReference = reference.classReference
        if (classReference is MethodReference) {
            return isClassName(classReference)
        } else if (classReference is ClassReference) {
            return classFqn.contains(classReference.fqn)
        } else if (classReference is PhpTypedElement) {
            return classReference.type.types.any { classFqn.contains(it) }
        }
        return false
    }

    companion object {
        fun createByFacadeName(vararg facadeNames: String): RecursiveFacadeClassNameCondition {
            val facadeFqns =
                facadeNames.flatMap { listOf("\\" + it, "\\Illuminate\\Support\\Facades\\$it") }.toSet()
            return RecursiveFacadeClassNameCondition(facadeFqns)
        }
    }
}
