package com.selvotec.plugin.common.psi.method.conditions

import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.getNormalizedNamespace

/** A call on a class that uses, itself or through a parent class, one of the traits [fqns]. */
class ParentTraitFqnCondition(fqns: Set<String>) : MethodCondition {
    /**
     * Normalized once here, so callers may write names in either form and each check compares
     * ready values.
     */
    private val traitFqns = fqns.map { it.getNormalizedNamespace() }.toSet()

    /**
     * Walks at most 50 classes up each `extends` chain, so a cyclic hierarchy in broken code still
     * ends. Any of the possible classes may match.
     */
    override fun accept(context: CompletionContext): Boolean =
        context.getPossibleClassFqn().orEmpty().flatMap { context.settings.phpIndex.getAnyByFQN(it) }.any { phpClass ->
            generateSequence(phpClass) { it.superClass }.take(50).any { c -> c.traits.any { it.fqn in traitFqns } }
        }
}
