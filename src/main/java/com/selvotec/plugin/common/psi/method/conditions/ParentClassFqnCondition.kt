/*
 * Accepts when the class a call is made on is one of the given classes, or extends, implements or
 * uses one of them. Direct name matches are checked first; only then does it look up each possible
 * class in the PHP index.
 */
package com.selvotec.plugin.common.psi.method.conditions

import com.jetbrains.php.PhpIndex
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.helpers.isExtendsOrImplementsOrUse

class ParentClassFqnCondition(fqnList: Collection<String>): MethodCondition {
    private val classFqnList = fqnList.map { it.getNormalizedNamespace() }.toSet()

    override fun accept(context: CompletionContext): Boolean {
        // With no known receiver class, nothing matches.
        val fqns = context.getPossibleClassFqn() ?: return false
        // For possible classes [A, B] where A is listed, the index is never queried.
        if (fqns.any { it in classFqnList }) {
            return true
        }

        // Several classes can share one fqn, so any of them extending, implementing or using a
        // listed class is enough.
        return fqns.any {
            PhpIndex.getInstance(context.project).getAnyByFQN(it).any { phpClass ->
                phpClass.isExtendsOrImplementsOrUse(classFqnList)
            }
        }
    }
}
