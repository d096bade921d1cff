/*
 * Groups Power Joins builder method names into sets and binds each set, by argument position, to
 * reference and completion providers. Join-creating methods get relation references on their first
 * argument, a closure condition on their second, and relation-name completion for keys and values
 * of a second-argument array. Sorting methods get relation references that end in a field.
 * Where-style builder methods get references through PowerJoinBuilderRelationReferences. The
 * completion object feeds PowerJoinStringParameterCompletionProvider, while references and the
 * closure condition are exposed for other consumers.
 */
package com.selvotec.plugin.packages.power_joins

import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.completions.StringReferences
import com.selvotec.plugin.common.psi.method.conditions.MethodCondition
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.selvotec.plugin.eloquent.completions.EloquentRelationsReferences
import com.selvotec.plugin.packages.power_joins.references.EloquentRelationsEndingWithFieldReferences
import com.selvotec.plugin.packages.power_joins.references.PowerJoinBuilderRelationReferences
import com.lorlalin.plugin_pack.linkedListOf

object PowerJoinCompletions {
    /**
     * Methods that take a relation path first and optional join closures second; being a set, a
     * name listed twice is stored once.
     */
    private val joinCreatingMethods = setOf(
        "joinRelationship",
        "joinRelationshipUsingAlias",
        "powerJoinHas",
        "powerJoinWhereHas",
        "powerJoinDoesntHave",
        "leftJoinRelationship",
        "rightJoinRelationship",
        "joinRelationshipUsingAlias",
        "leftJoinRelationshipUsingAlias",
        "rightJoinRelationshipUsingAlias",
    )

    /**
     * Ordering methods whose first argument names a relation followed by a column, hence the
     * field-ending reference kind.
     */
    private val joinSortingMethods = setOf(
        "orderByPowerJoins",
        "orderByPowerJoinsCount",
        "orderByPowerJoinsSum",
        "orderByPowerJoinsAvg",
        "orderByPowerJoinsMin",
        "orderByPowerJoinsMax",
        "orderByLeftPowerJoins",
        "orderByLeftPowerJoinsCount",
        "orderByLeftPowerJoinsSum",
        "orderByLeftPowerJoinsAvg",
        "orderByLeftPowerJoinsMin",
        "orderByLeftPowerJoinsMax",
    )

    /**
     * Plain builder conditions, whose first argument resolves as a relation only when the call is
     * made on a variable inside a keyed array entry naming a relation of the model.
     */
    private val builderWhereMethods = setOf(
        "where",
        "orWhere",
        "whereNot",
        "orWhereNot",
        "whereNull",
        "whereNotNull",
    )

    /**
     * The second argument (indexes are 1-based) of a join-creating call: the closure, or array of
     * closures, that gets the join.
     */
    val classWrapperLambdaCondition: MethodCondition = methodParameterCondition(2, joinCreatingMethods)

    /**
     * Every condition checks the first argument (indexes are 1-based), which holds the relation
     * string; each method group maps to its own reference kind.
     */
    val references: StringInParameterListCompletion<StringReferences> = StringInParameterListCompletion(
        linkedListOf(
            CompletionPair(methodParameterCondition(1, joinCreatingMethods), EloquentRelationsReferences()),
            CompletionPair(methodParameterCondition(1, joinSortingMethods), EloquentRelationsEndingWithFieldReferences()),
            CompletionPair(methodParameterCondition(1, builderWhereMethods), PowerJoinBuilderRelationReferences())
        )
    )

    /**
     * Keys and values of the second-argument array both complete relation names, differing only in
     * how each lookup is rendered.
     */
    val completion: StringInParameterListCompletion<PowerJoinRelationNestedCallCompletion> = StringInParameterListCompletion(
        arrayKeyCompletions = linkedListOf(CompletionPair(methodParameterCondition(2, joinCreatingMethods), PowerJoinRelationNestedCallCompletion(PowerJoinArrayKeyLookupFactory.INSTANCE))),
        arrayValueCompletions = linkedListOf(CompletionPair(methodParameterCondition(2, joinCreatingMethods), PowerJoinRelationNestedCallCompletion(SimpleLookupElementFactory.INSTANCE))),
    )
}
