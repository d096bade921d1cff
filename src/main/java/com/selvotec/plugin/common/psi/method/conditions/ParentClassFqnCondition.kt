package com.selvotec.plugin.common.psi.method.conditions

import com.jetbrains.php.PhpIndex
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.helpers.isExtendsOrImplementsOrUse

class ParentClassFqnCondition(fqnList: Collection<String>): MethodCondition {
    private val classFqnList = fqnList.map { it.getNormalizedNamespace() }.toSet()

    override fun accept(context: CompletionContext): Boolean {
        // No resolvable class type means no match.
        val fqn = context.getPossibleClassFqn() ?: return false
        // Direct membership is checked first so the index lookup runs only when needed.
        if (fqn.any { it in classFqnList }) {
            return true
        }

        // Accepts when any class indexed under a possible FQN extends, implements or uses one of
        // the listed types.
        return fqn.any {
            PhpIndex.getInstance(context.project).getAnyByFQN(it).any { classFQN ->
                classFQN.isExtendsOrImplementsOrUse(classFqnList)
            }
        }
    }
}
