/*
 * Offers container binding names while a string is typed in the array passed to a `tag` call on a
 * container class. The base string-parameter provider hands the literal to
 * StringInParameterListCompletion, which offers ContainerStringsCompletion's values only when
 * every condition in conditionAll holds: the `tag` parameter condition and the static class check
 * against ContainerStrings.containerClasses.
 */
package com.selvotec.plugin.facades

import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.lorlalin.plugin_pack.linkedListOf
import com.selvotec.plugin.common.completion.providers.BaseStringParameterCompletionProvider
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.conditions.StaticClassFqnCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAll
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.selvotec.plugin.facades.completion.ContainerStringsCompletion

/**
 * Binding names as values of the array in `tag(['a', 'b'], $tags)` on a container: the container
 * call whose argument is a list of bound names.
 */
class ContainerStringsInArrayCompletionProvider : BaseStringParameterCompletionProvider(
    StringInParameterListCompletion(
        arrayValueCompletions = linkedListOf(
            CompletionPair(
                conditionAll(
                    methodParameterCondition(1, "tag"),
                    StaticClassFqnCondition(ContainerStrings.containerClasses, true)
                ), ContainerStringsCompletion
            )
        )
    )
) {
    /**
     * Returning false keeps the provider on for every string literal, so only the pair's
     * conditions decide whether names are offered.
     */
    override fun disabled(element: StringLiteralExpression): Boolean = false
}
