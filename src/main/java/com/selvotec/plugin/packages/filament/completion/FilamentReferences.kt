/*
 * Declares the rules that decide which Filament string reference applies to a string literal
 * inside a call, each rule pairing a call condition with the kind of reference to offer. The
 * argument rules cover get and set used as function variables, make, and both arguments of
 * relationship. A separate method-array rule covers the array returned by
 * getGloballySearchableAttributes. Every rule also requires FilamentClassCondition, joined through
 * conditionAll.
 */
package com.selvotec.plugin.packages.filament.completion

import com.selvotec.plugin.common.psi.method.classMethodConditions.ClassMethodNameCondition
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.MethodCompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.conditions.FunctionAsVariableCondition
import com.selvotec.plugin.common.psi.method.conditions.ParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAll
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.lorlalin.plugin_pack.linkedListOf

/**
 * A single shared object, so the rule list is built once and reused by whichever provider receives
 * references.
 */
object FilamentReferences {
    /**
     * Argument position picks the reference kind for relationship: position 1 gets Relations, and
     * position 2 gets FieldFromFirstParameterRelation, whose fields depend on the relation named
     * in the first argument; every other rule yields RelationAndFields.
     */
    val references = StringInParameterListCompletion<FilamentStringReferences>(
        linkedListOf(
            CompletionPair(
                conditionAll(
                    FunctionAsVariableCondition(
                        "get",
                        "set",
                    ),
                    ParameterCondition(1),
                    FilamentClassCondition()
                ),
                FilamentStringReferences.RelationAndFields()
            ),
            CompletionPair(
                conditionAll(
                    methodParameterCondition(
                        1,
                        "make",
                    ),
                    FilamentClassCondition()
                ),
                FilamentStringReferences.RelationAndFields()
            ),
            CompletionPair(
                conditionAll(
                    methodParameterCondition(
                        1,
                        "relationship"
                    ),
                    FilamentClassCondition()
                ),
                FilamentStringReferences.Relations()
            ),
            CompletionPair(
                conditionAll(
                    methodParameterCondition(
                        2,
                        "relationship"
                    ),
                    FilamentClassCondition()
                ),
                FilamentStringReferences.FieldFromFirstParameterRelation()
            )
        ),
        methodArrayPairs = linkedListOf(
            MethodCompletionPair(
                conditionAll(
                    ClassMethodNameCondition(
                        "getGloballySearchableAttributes"
                    ),
                    FilamentClassCondition()
                ),
                FilamentStringReferences.RelationAndFields()
            )
        )
    )
}
