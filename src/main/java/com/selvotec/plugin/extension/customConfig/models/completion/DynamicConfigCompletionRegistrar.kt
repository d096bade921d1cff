package com.selvotec.plugin.extension.customConfig.models.completion

import com.selvotec.plugin.common.conditions.string.InCondition
import com.selvotec.plugin.common.psi.method.completions.ArrayKeyValueCompletionPair
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.conditions.MethodCondition
import com.selvotec.plugin.extension.settings.dynamic.DynamicConfigStringParameterCompletion
import java.util.LinkedList

/**
 * Picks, from a completion table, the lists that a registrar adds its pair to.
 */
private typealias Lists<T> = (DynamicConfigStringParameterCompletion<T>) -> List<LinkedList<CompletionPair<out T>>>

/** Adds a rule of [condition] to the lists of a table that [lists] picks: the placement of a custom-config completion. */
open class DynamicConfigCompletionRegistrar<T>(protected val condition: MethodCondition, private val lists: Lists<T> = { emptyList() }) {
    // Adds one pair to every list that [lists] picks. With the default picker, which returns no
    // lists, nothing is added.
    open fun register(table: DynamicConfigStringParameterCompletion<T>, factory: StringCompletionFactory<out T>) {
        // create() is called once, so every picked list holds the same pair instance.
        val pair = CompletionPair(condition, factory.create())
        lists(table).forEach { it.add(pair) }
    }
}

/**
 * Completes the string parameter itself.
 */
class ParameterCompletionRegistrar<T>(c: MethodCondition) : DynamicConfigCompletionRegistrar<T>(c, { listOf(it.parameterCompletions) })

/**
 * Completes the values of an array argument.
 */
class ArrayValueCompletionRegistrar<T>(c: MethodCondition) : DynamicConfigCompletionRegistrar<T>(c, { listOf(it.arrayValueCompletions) })

/** A key, or a value without a key, which stands for one in arrays like `['a', 'b' => 1]`; the "only key" places take real keys alone. */
class ArrayKeyCompletionRegistrar<T>(c: MethodCondition) :
    DynamicConfigCompletionRegistrar<T>(c, { listOf(it.arrayKeyCompletions, it.arrayValueCompletions) })

/**
 * Completes keys only. Unlike ArrayKeyCompletionRegistrar, it does not also offer them as key-less
 * values.
 */
class ArrayOnlyKeyCompletionRegistrar<T>(c: MethodCondition) : DynamicConfigCompletionRegistrar<T>(c, { listOf(it.arrayKeyCompletions) })

/**
 * Completes the values of an array nested in the array argument.
 */
class ArrayInArrayCompletionRegistrar<T>(c: MethodCondition) : DynamicConfigCompletionRegistrar<T>(c, { listOf(it.arrayInArrayCompletions) })

/**
 * As ArrayKeyCompletionRegistrar, one array deeper: the pair goes to both the nested-key and
 * nested-value lists.
 */
class ArrayInArrayKeyCompletionRegistrar<T>(c: MethodCondition) :
    DynamicConfigCompletionRegistrar<T>(c, { listOf(it.arrayInArrayKeyCompletions, it.arrayInArrayCompletions) })

/**
 * Completes nested keys only.
 */
class ArrayInArrayOnlyKeyCompletionRegistrar<T>(c: MethodCondition) :
    DynamicConfigCompletionRegistrar<T>(c, { listOf(it.arrayInArrayKeyCompletions) })

/** A value under one of [keys] in an array argument: `['key' => '…']`. */
open class ArrayValueWithKeyCompletionRegistrar<T>(c: MethodCondition, private val keys: Set<String>) : DynamicConfigCompletionRegistrar<T>(c) {
    // The one list that register adds to; subclasses swap it without changing the pair they build.
    protected open fun list(table: DynamicConfigStringParameterCompletion<T>) = table.arrayValueWithKeyCompletions

    // Ignores the base class's [lists]. The pair is nested: the outer condition matches the key
    // and the inner one matches the call.
    override fun register(table: DynamicConfigStringParameterCompletion<T>, factory: StringCompletionFactory<out T>) {
        list(table).add(ArrayKeyValueCompletionPair(InCondition(*keys.toTypedArray()), CompletionPair(condition, factory.create())))
    }
}

/** A value in a list under one of the keys: `['key' => ['…']]`. */
class ArrayValueWithKeyArrayCompletionRegistrar<T>(c: MethodCondition, keys: Set<String>) : ArrayValueWithKeyCompletionRegistrar<T>(c, keys) {
    /**
     * Same pair as the parent, but kept in the list for values inside a keyed array.
     */
    override fun list(table: DynamicConfigStringParameterCompletion<T>) = table.arrayValueWithKeyArrayCompletions
}
