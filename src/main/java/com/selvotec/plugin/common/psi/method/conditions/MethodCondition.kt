package com.selvotec.plugin.common.psi.method.conditions

import com.selvotec.plugin.common.completion.CompletionContext

/** A rule's test of the call that holds a string. */
interface MethodCondition {
    /**
     * True when the string that [context] points at fits this rule. The composite conditions call
     * it on every child, so it should stay cheap.
     */
    fun accept(context: CompletionContext): Boolean
}

/** Accepts when every condition accepts. */
class MethodConditionAll(private val collection: Collection<MethodCondition>) : MethodCondition {
    /**
     * Lets rule definitions pass any number of conditions without wrapping a single one.
     */
    companion object {
        /** A single condition is returned unwrapped. */
        fun create(conditions: Array<out MethodCondition>): MethodCondition =
            conditions.singleOrNull() ?: MethodConditionAll(conditions.toList())
    }

    /**
     * Stops at the first condition that rejects, so cheap conditions placed first spare the
     * costlier ones.
     */
    override fun accept(context: CompletionContext): Boolean = collection.all { it.accept(context) }
}

/** Accepts when any condition accepts. */
class MethodConditionAny(private val collection: Collection<MethodCondition>) : MethodCondition {
    /**
     * Stops at the first condition that accepts. An empty collection never accepts.
     */
    override fun accept(context: CompletionContext): Boolean = collection.any { it.accept(context) }
}

/** Accepts a string that is the [index]-th argument (1-based) of the call. */
class ParameterCondition(private val index: Int) : MethodCondition {
    /**
     * Index 1 matches parameter index 0. An unknown position is null, never equals, and so
     * rejects.
     */
    override fun accept(context: CompletionContext): Boolean = context.guessParameterIndex() == index - 1
}

/** A string that is one of the arguments at [indexes] (1-based). */
class ParametersCondition(private val indexes: Set<Int>) : MethodCondition {
    /**
     * Null stays null through `?.plus(1)` and is in no set of Int, so an unknown position rejects.
     */
    override fun accept(context: CompletionContext): Boolean = context.guessParameterIndex()?.plus(1) in indexes
}

/** A string that is a named argument with one of [names], or else a positional one at [indexes] (1-based). */
class ParameterConditionWithNames(private val indexes: Set<Int>, private val names: Set<String>) : MethodCondition {
    /**
     * A known name decides alone: a named argument outside [names] rejects even at a listed
     * position. The position is tried only when there is no name.
     */
    override fun accept(context: CompletionContext): Boolean =
        context.guessParameterName()?.let { it in names } ?: (context.guessParameterIndex()?.plus(1) in indexes)
}

/** The [index]-th argument (1-based) of a method with one of [methods] names. */
fun methodParameterCondition(index: Int, vararg methods: String): MethodCondition =
    conditionAll(ParameterCondition(index), MethodNameCondition(*methods))

fun methodParameterCondition(index: Int, methods: Set<String>): MethodCondition =
    conditionAll(ParameterCondition(index), MethodNameCondition(methods))

/** The [index]-th argument (1-based) of a function with one of [functions] names. */
fun functionParameterCondition(index: Int, vararg functions: String): MethodCondition =
    conditionAll(ParameterCondition(index), FunctionNameCondition(functions.toSet()))

/** The [index]-th argument (1-based) of a function with one of the fully qualified [functions] names. */
fun functionFqnParameterCondition(index: Int, vararg functions: String): MethodCondition =
    conditionAll(ParameterCondition(index), FunctionFqnCondition(functions.toSet()))

/** A call on a facade by its short name, as `\Name` or `\Illuminate\Support\Facades\Name`. */
class FacadeNameCondition(vararg facadeNames: String) :
    MethodCondition by RecursiveFacadeClassNameCondition.createByFacadeName(*facadeNames)
