package com.selvotec.plugin.common.psi.method.conditions

import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.getNormalizedNamespace

/**
 * Accepts a call on one of [fqns]: `X::m()`, `new X(…)`, `#[X(…)]` or an instance typed as X.
 * With [withSubclasses] a subclass or implementation matches too, so a container interface also
 * covers the application instance.
 */
class StaticClassFqnCondition(fqns: Set<String>, withSubclasses: Boolean) : MethodCondition {
    constructor(fqn: String) : this(setOf(fqn), false)

    private val classFqns = fqns.map { it.getNormalizedNamespace() }.toSet()
    private val parentCondition = if (withSubclasses) ParentClassFqnCondition(classFqns) else null

    /**
     * When [parentCondition] is set, its answer is final, a false included, and the exact-name
     * test runs only without it. No possible class rejects.
     */
    override fun accept(context: CompletionContext): Boolean =
        parentCondition?.accept(context) ?: (context.getPossibleClassFqn()?.any { it in classFqns } == true)
}
