/*
 * Tests whether any declaration that the method call being completed resolves to is a class member
 * whose containing class has one of the given fully qualified names.
 */
package com.selvotec.plugin.common.psi.method.conditions

import com.jetbrains.php.lang.psi.elements.PhpClassMember
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.completion.CompletionContext

class ResolvedClassFqnCondition(classNames: Set<String>) : MethodCondition {
    /**
     * Names are normalized once, at construction, so each check only does a set lookup against the
     * containing class's fqn.
     */
    private val classFqn = classNames.map { it.getNormalizedNamespace() }.toSet()

    constructor(vararg className: String) : this(className.toSet())

    override fun accept(context: CompletionContext): Boolean {
        return context.getMethodReference()?.multiResolve(true)?.any {
            if (it.element is PhpClassMember) {
                val fqn = (it.element as PhpClassMember).containingClass?.fqn
                return@any classFqn.contains(fqn)
            } else {
                return@any false
            }
        } ?: return false
    }
}
