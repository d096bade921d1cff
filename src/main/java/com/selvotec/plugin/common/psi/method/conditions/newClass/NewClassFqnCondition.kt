package com.selvotec.plugin.common.psi.method.conditions.newClass

import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.contexts.NewExpressionCompletionContext
import com.selvotec.plugin.common.completion.contexts.PhpAttributeCompletionContext
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.psi.method.conditions.MethodCondition
import com.selvotec.plugin.common.psi.method.conditions.ParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAll

/** The arguments of `new X(…)` or of the attribute `#[X(…)]`, for one of the classes [fqns]. */
class NewClassFqnCondition(fqns: Collection<String>) : MethodCondition {
    /**
     * The vararg form, so single names need no list at the call site.
     */
    constructor(vararg fqns: String) : this(fqns.toList())

    // Normalized so callers may pass names with or without the leading backslash.
    private val classFqns = fqns.map { it.getNormalizedNamespace() }.toSet()

    /**
     * Both `new X(…)` and attributes pass. A method call on an X instance never does, even when
     * its receiver is typed X.
     */
    override fun accept(context: CompletionContext): Boolean =
        (context is NewExpressionCompletionContext || context is PhpAttributeCompletionContext) &&
            context.getPossibleClassFqn(false).orEmpty().any { it in classFqns }

    companion object {
        /** The [index]-th argument (1-based) of the constructor call. */
        fun createWithParameter(index: Int, vararg fqns: String): MethodCondition = createWithParameter(index, fqns.toList())

        /**
         * The position check comes first, so the class lookup runs only for the right argument.
         */
        fun createWithParameter(index: Int, fqns: Collection<String>): MethodCondition =
            conditionAll(ParameterCondition(index), NewClassFqnCondition(fqns))
    }
}
