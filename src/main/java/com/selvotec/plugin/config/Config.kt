/*
 * Declares which PHP call sites get config key completion, go to declaration and find usages. Each
 * entry pairs a condition on the call and its parameter with ConfigCompletion.INSTANCE. Completion
 * covers the config() function, many methods on the config repository types, giveConfig on
 * ContextualBindingBuilder and the Config attribute class. Navigation and usage search cover only
 * config() and the get, getMany and set repository methods.
 */
package com.selvotec.plugin.config

import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.conditions.FacadeNameCondition
import com.selvotec.plugin.common.psi.method.conditions.MethodCondition
import com.selvotec.plugin.common.psi.method.conditions.ResolvedClassFqnCondition
import com.selvotec.plugin.common.psi.method.conditions.ResolvedClassNameCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAll
import com.selvotec.plugin.common.psi.method.conditions.conditionAny
import com.selvotec.plugin.common.psi.method.conditions.functionParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.newClass.NewClassFqnCondition
import com.lorlalin.plugin_pack.linkedListOf

/**
 * Config is a singleton object, so these conditions and maps are built once and shared by every
 * caller.
 */
object Config {

    // Must be initialized before the conditions below that use it
    private val arrayParameterMethods = setOf("get", "getMany", "set")

    /**
     * Matches a call when either the receiver is the Config facade or its class resolves to one of
     * the two repository types, so both static facade calls and injected repository calls count.
     */
    val configClassCondition: MethodCondition = conditionAny(
        FacadeNameCondition("Config"),
        ResolvedClassFqnCondition("\\Illuminate\\Contracts\\Config\\Repository", "\\Illuminate\\Config\\Repository"),
    )

    /**
     * Every entry checks parameter 1 of the call and reuses the same completion instance, so the
     * three maps differ only in which call sites they accept.
     */
    val completion = StringInParameterListCompletion(
        completionParameterMap = linkedListOf(
            CompletionPair(functionParameterCondition(1, "config"), ConfigCompletion.INSTANCE),
            CompletionPair(
                conditionAll(
                    methodParameterCondition(
                        1,
                        arrayParameterMethods + setOf("has", "push", "prepend", "array", "string", "float", "integer", "boolean", "collection")
                    ),
                    configClassCondition
                ), ConfigCompletion.INSTANCE
            ),
            CompletionPair(
                conditionAll(
                    methodParameterCondition(1, "giveConfig"),
                    ResolvedClassNameCondition("ContextualBindingBuilder")
                ), ConfigCompletion.INSTANCE
            ),
            CompletionPair(NewClassFqnCondition.createWithParameter(1, "\\Illuminate\\Container\\Attributes\\Config"), ConfigCompletion.INSTANCE)
        ),
        goToDeclarationsInParameterMap = linkedListOf(
            CompletionPair(functionParameterCondition(1, "config"), ConfigCompletion.INSTANCE),
            CompletionPair(
                conditionAll(
                    methodParameterCondition(1, arrayParameterMethods),
                    configClassCondition
                ), ConfigCompletion.INSTANCE
            ),
        ),
        findUsagesInParameterMap = linkedListOf(
            CompletionPair(functionParameterCondition(1, "config"), ConfigCompletion.INSTANCE),
            CompletionPair(
                conditionAll(
                    methodParameterCondition(1, arrayParameterMethods),
                    configClassCondition
                ), ConfigCompletion.INSTANCE
            ),
        ),
    )
}
