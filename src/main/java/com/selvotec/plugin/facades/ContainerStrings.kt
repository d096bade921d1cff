/*
 * Offers container-string completion in two places. The first is the parameter at position 1 of
 * the app and resolve functions. The second is the parameter at position 1 of get, has, make and
 * makeWith, but only when the call is made on one of the listed container classes.
 */
package com.selvotec.plugin.facades

import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.conditions.StaticClassFqnCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAll
import com.selvotec.plugin.common.psi.method.conditions.functionParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.selvotec.plugin.facades.completion.ContainerStringsCompletion
import com.lorlalin.plugin_pack.linkedListOf

object ContainerStrings {
    /**
     * These are container contracts and implementations whose lookup methods take a binding
     * string. The names are fully qualified and start with a leading backslash.
     */
    val containerClasses = setOf(
        "\\Illuminate\\Contracts\\Container\\Container",
        "\\Illuminate\\Container\\Container",
        "\\Illuminate\\Contracts\\Foundation\\Application",
        "\\Illuminate\\Foundation\\Application",
        "\\Psr\\Container\\ContainerInterface"
    )

    val completion = StringInParameterListCompletion(
        linkedListOf(
            CompletionPair(functionParameterCondition(1, "app", "resolve"), ContainerStringsCompletion),
            CompletionPair(
                conditionAll(
                    methodParameterCondition(1, "get", "has", "make", "makeWith"),
                    StaticClassFqnCondition(containerClasses, true)
                ), ContainerStringsCompletion
            )
        )
    )
}
