package com.selvotec.plugin.common.psi.method.conditions

import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.getClassNameFromFqn

/** A call on a class with one of the short [names] (namespace ignored), as [StaticClassFqnCondition] finds the class. */
class StaticClassNameCondition(private val names: Set<String>) : MethodCondition {
    constructor(vararg names: String) : this(names.toSet())

    /**
     * Any possible class may match, and none known rejects. `App\User` and `Other\User` both match
     * `User`.
     */
    override fun accept(context: CompletionContext): Boolean =
        context.getPossibleClassFqn()?.any { it.getClassNameFromFqn() in names } == true
}
