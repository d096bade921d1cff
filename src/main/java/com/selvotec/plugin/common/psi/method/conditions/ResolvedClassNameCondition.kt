/*
 * Tests whether the method call being completed targets a class with one of the given short names.
 * It first checks the receiver's inferred types, so it can match without resolving. Only after
 * that does it resolve the call and inspect each target's containing class.
 */
package com.selvotec.plugin.common.psi.method.conditions

import com.jetbrains.php.lang.psi.elements.PhpClassMember
import com.selvotec.plugin.common.getClassNameFromFqn
import com.selvotec.plugin.common.looksLikeARealClassFqn
import com.selvotec.plugin.common.completion.CompletionContext

class ResolvedClassNameCondition(private val classNames: Set<String>) : MethodCondition {

    constructor(vararg classNames: String) : this(classNames.toSet())

    override fun accept(context: CompletionContext): Boolean {
        val methodReference = context.getMethodReference() ?: return false
        val classReference = methodReference.classReference
        val types = classReference?.type?.types
        // Only types that pass looksLikeARealClassFqn are reduced with getClassNameFromFqn before
        // they are compared with the short names.
        if (types != null && types.any { typeName ->
                return@any typeName.looksLikeARealClassFqn() && classNames.contains(
                    typeName.getClassNameFromFqn()
                )
            }) {
            return true
        }

        return methodReference.multiResolve(true).any {
            if (it.element is PhpClassMember) {
                val className = (it.element as PhpClassMember).containingClass?.name
                return@any classNames.contains(className)
            } else {
                return@any false
            }
        }
    }
}
