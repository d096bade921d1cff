package com.selvotec.plugin.common.psi.method.conditions.newClass

import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.contexts.NewExpressionCompletionContext
import com.selvotec.plugin.common.getClassNameFromFqn
import com.selvotec.plugin.common.psi.method.conditions.MethodCondition
import com.selvotec.plugin.common.psi.method.conditions.ParentClassFqnCondition

/** The arguments of `new X(…)` for a class with one of the short [names]. */
class NewClassNameCondition(private val names: Set<String>) : MethodCondition {
    /**
     * Only `new` expressions pass, so an attribute `#[X(…)]` does not match here, unlike
     * [NewClassFqnCondition]. An unknown class rejects.
     */
    override fun accept(context: CompletionContext): Boolean = context is NewExpressionCompletionContext &&
        context.getPossibleClassFqn(false).orEmpty().any { it.getClassNameFromFqn() in names }
}

/** The arguments of `new X(…)` for a class that extends, implements or uses one of [fqns]. */
class NewClassParentFqnCondition(fqns: Set<String>) : MethodCondition {
    private val parent = ParentClassFqnCondition(fqns)

    /**
     * The cheap context type check runs first, so the parent walk runs only for `new` expressions.
     */
    override fun accept(context: CompletionContext): Boolean = context is NewExpressionCompletionContext && parent.accept(context)
}
