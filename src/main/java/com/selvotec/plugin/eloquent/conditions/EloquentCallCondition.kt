package com.selvotec.plugin.eloquent.conditions

import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.psi.method.conditions.MethodCondition
import com.selvotec.plugin.eloquent.completions.defaultEloquentWrapperFactory

/** A call on a model or on a query of one. */
class EloquentCallCondition : MethodCondition {
    /**
     * Rejects when no wrapper is found as well as when the wrapper finds no model info.
     */
    override fun accept(context: CompletionContext): Boolean = defaultEloquentWrapperFactory(context)?.eloquentInfo() != null
}
