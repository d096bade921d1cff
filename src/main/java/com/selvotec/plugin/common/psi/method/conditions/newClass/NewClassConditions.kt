package com.selvotec.plugin.common.psi.method.conditions.newClass

import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.contexts.NewExpressionCompletionContext
import com.selvotec.plugin.common.getClassNameFromFqn
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.helpers.isExtendsOrImplementsOrUse
import com.selvotec.plugin.common.psi.method.conditions.MethodCondition

/** The arguments of `new X(…)` for a class with one of the short [names]. */
class NewClassNameCondition(private val names: Set<String>) : MethodCondition {
    override fun accept(context: CompletionContext): Boolean = context is NewExpressionCompletionContext &&
        context.getPossibleClassFqn(false).orEmpty().any { it.getClassNameFromFqn() in names }
}

/** The arguments of `new X(…)` for a class that extends, implements or uses one of [fqns]. */
class NewClassParentFqnCondition(fqns: Set<String>) : MethodCondition {
    private val parentFqns = fqns.map { it.getNormalizedNamespace() }.toSet()

    override fun accept(context: CompletionContext): Boolean = context is NewExpressionCompletionContext &&
        context.getPossibleClassFqn(false).orEmpty().flatMap { context.settings.phpIndex.getAnyByFQN(it) }
            .any { it.isExtendsOrImplementsOrUse(parentFqns) }
}
