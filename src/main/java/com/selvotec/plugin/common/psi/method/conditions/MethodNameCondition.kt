package com.selvotec.plugin.common.psi.method.conditions

import com.selvotec.plugin.common.completion.CompletionContext

class MethodNameCondition(private val methodNames: Set<String>): MethodCondition {
    constructor(vararg methodNames: String): this(methodNames.toSet())

    /**
     * Requires a method call, so a plain function call with the same name is rejected.
     */
    override fun accept(context: CompletionContext): Boolean = context.isMethod() && context.getName() in methodNames
}

/** A method whose name starts with [prefix], such as a factory's magic `has…`/`for…`. */
class MethodPrefixCondition(private val prefix: String) : MethodCondition {
    override fun accept(context: CompletionContext): Boolean = context.isMethod() && context.getName()?.startsWith(prefix) == true
}
