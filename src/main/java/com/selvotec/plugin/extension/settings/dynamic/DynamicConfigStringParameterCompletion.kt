/*
 * Gathers seven lists of completion pairs for string parameters and builds a
 * StringInParameterListCompletion from them, exposed as completion. Callers add pairs to the lists
 * after construction and then call finishSetup once, which puts an
 * EmptyStringInParameterListCompletion in place of completion when all seven lists are still
 * empty.
 */
package com.selvotec.plugin.extension.settings.dynamic

import com.selvotec.plugin.common.EmptyCheck
import com.selvotec.plugin.common.psi.method.completions.ArrayKeyValueCompletionPair
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.EmptyStringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.completions.StringParameterCompletion
import com.lorlalin.plugin_pack.linkedListOf

import java.util.LinkedList

/**
 * Each list defaults to a new empty linked list, so every instance starts with its own lists to
 * fill.
 */
class DynamicConfigStringParameterCompletion<T>(
    // abstract
    val parameterCompletions: LinkedList<CompletionPair<out T>> = linkedListOf(),
    val arrayValueCompletions: LinkedList<CompletionPair<out T>> = linkedListOf(),
    val arrayKeyCompletions: LinkedList<CompletionPair<out T>> = linkedListOf(),

    // key => value or key => []
    val arrayValueWithKeyCompletions: LinkedList<ArrayKeyValueCompletionPair<out T>> = linkedListOf(),
    val arrayValueWithKeyArrayCompletions: LinkedList<ArrayKeyValueCompletionPair<out T>> = linkedListOf(),

    // const ARRAY = [1,2,3];in_array('$0');
    val arrayInArrayCompletions: LinkedList<CompletionPair<out T>> = linkedListOf(),
    // const ARRAY = [kek=>4];array_key_exists('$0')
    val arrayInArrayKeyCompletions: LinkedList<CompletionPair<out T>> = linkedListOf()
) {
    /**
     * Declared var so finishSetup can replace it; until then it is the list-backed completion even
     * when nothing has been added.
     */
    var completion: StringParameterCompletion = StringInParameterListCompletion<T>(
        parameterCompletions,
        arrayValueCompletions,
        arrayKeyCompletions,
        arrayValueWithKeyCompletions = arrayValueWithKeyCompletions,
        arrayValueWithKeyArrayCompletions = arrayValueWithKeyArrayCompletions,
        arrayInArrayCompletions = arrayInArrayCompletions,
        arrayInArrayKeyCompletions = arrayInArrayKeyCompletions
    )

    /**
     * Call only after the lists are filled, since the check sees only entries present at call
     * time; if even one list holds a pair, completion is left unchanged.
     */
    fun finishSetup() {
       with(EmptyCheck) {
           // For example, one entry in arrayKeyCompletions and six empty lists keeps the original
           // completion.
           if (allIsEmpty(parameterCompletions, arrayValueCompletions, arrayKeyCompletions, arrayValueWithKeyCompletions, arrayValueWithKeyArrayCompletions, arrayInArrayCompletions, arrayInArrayKeyCompletions)) {
                completion = EmptyStringInParameterListCompletion()
           }
       }
    }
}
