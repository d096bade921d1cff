/*
 * Builds the method conditions that decide where PHP strings are treated as validation rules, and
 * bundles them into one StringInParameterListCompletion held in references. Each condition is
 * composed with conditionAll and conditionAny from method or function names, resolved, static or
 * constructed class FQNs, and parameter positions. The two positional lists pair much the same
 * call sites with rule references. The first list gives several of them
 * MultipleValidationRuleReferences, while the second uses SingleValidationRuleReferences
 * throughout. Table-name and field-name conditions for exists and unique rules are exposed
 * separately for use elsewhere.
 */
package com.selvotec.plugin.validation

import com.selvotec.plugin.common.conditions.string.TrueCondition
import com.selvotec.plugin.common.psi.method.completions.ArrayKeyValueCompletionPair
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.completions.StringReferences
import com.selvotec.plugin.common.psi.method.conditions.FunctionFqnCondition
import com.selvotec.plugin.common.psi.method.conditions.MethodCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAll
import com.selvotec.plugin.common.psi.method.conditions.conditionAny
import com.selvotec.plugin.common.psi.method.conditions.MethodNameCondition
import com.selvotec.plugin.common.psi.method.conditions.ParameterConditionWithNames
import com.selvotec.plugin.common.psi.method.conditions.ResolvedClassFqnCondition
import com.selvotec.plugin.common.psi.method.conditions.StaticClassFqnCondition
import com.selvotec.plugin.common.psi.method.conditions.newClass.NewClassFqnCondition
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.lorlalin.plugin_pack.linkedListOf

object Validation {
    const val validationRuleClassFqn = "\\Illuminate\\Validation\\Rule"

    /**
     * Table names are taken from parameter index 1 and field names from index 2 of the same exists
     * and unique patterns built by getDatabaseCondition.
     */
    private val tableNamesCondition = getDatabaseCondition(1)
    val fieldNamesCondition = getDatabaseCondition(2)

    /**
     * Matches rules, creationRules or updateRules called on something that resolves to a Nova
     * Field; it is reused in both lists and maps to single-rule references in each.
     */
    private val commonNovaRulesCondition = conditionAll(
        MethodNameCondition("rules", "creationRules", "updateRules"),
        ResolvedClassFqnCondition("\\Laravel\\Nova\\Fields\\Field"),
    )

    /**
     * Matches only the method name rules; the Filament rule method is paired separately and
     * appears only in the first list.
     */
    private val filamentRulesCondition = conditionAll(
        MethodNameCondition("rules"),
        ResolvedClassFqnCondition("\\Filament\\Forms\\Components\\Concerns\\CanBeValidated"),
    )

    /**
     * The number given to each helper is the parameter position where that prompt takes its
     * validate argument. For example, password uses 4 and confirm uses 6, and the class and
     * function forms of a prompt share the same position.
     */
    private val promptValidationCondition = conditionAny(
        promptClassCondition(4, "Password"),
        promptFunctionCondition(4, "password"),
        promptClassCondition(5, "Search", "Select", "Text", "Textarea"),
        promptFunctionCondition(5, "search", "select", "text", "textarea"),
        promptClassCondition(6, "Confirm", "MultiSearch", "MultiSelect"),
        promptFunctionCondition(6, "confirm", "multiselect", "multisearch"),
        promptClassCondition(7, "Suggest"),
        promptFunctionCondition(7, "suggest"),
    )

    /**
     * For the same Livewire and Spatie constructors and prompts, the first list yields
     * multiple-rule references and the second yields single-rule references.
     */
    val references = StringInParameterListCompletion<StringReferences>(
        linkedListOf(
            CompletionPair(commonNovaRulesCondition, SingleValidationRuleReferences()),
            CompletionPair(
                conditionAll(
                    MethodNameCondition("rule"),
                    ResolvedClassFqnCondition("\\Filament\\Forms\\Components\\Concerns\\CanBeValidated"),
                ),
                SingleValidationRuleReferences()
            ),
            CompletionPair(filamentRulesCondition, MultipleValidationRuleReferences()),
            CompletionPair(
                NewClassFqnCondition.createWithParameter(
                    1,
                    "\\Spatie\\ValidationRules\\Rules\\Delimited",
                    "\\Livewire\\Attributes\\Rule",
                    "\\Livewire\\Attributes\\Validate",
                    "\\Livewire\\Features\\SupportValidation\\Rule"
                ),
                MultipleValidationRuleReferences()
            ),
            CompletionPair(promptValidationCondition, MultipleValidationRuleReferences()),
        ),
        linkedListOf(
            CompletionPair(commonNovaRulesCondition, SingleValidationRuleReferences()),
            CompletionPair(filamentRulesCondition, SingleValidationRuleReferences()),
            CompletionPair(
                NewClassFqnCondition.createWithParameter(
                    1,
                    "\\Spatie\\ValidationRules\\Rules\\Delimited",
                    "\\Livewire\\Attributes\\Rule",
                    "\\Livewire\\Attributes\\Validate",
                    "\\Livewire\\Features\\SupportValidation\\Rule"
                ),
                SingleValidationRuleReferences()
            ),
            CompletionPair(promptValidationCondition, SingleValidationRuleReferences()),
        ),
        arrayValueWithKeyCompletions = linkedListOf(
            ArrayKeyValueCompletionPair(
                TrueCondition.INSTANCE, CompletionPair(
                    NewClassFqnCondition.createWithParameter(
                        1,
                        "\\Livewire\\Attributes\\Rule",
                        "\\Livewire\\Attributes\\Validate",
                        "\\Livewire\\Features\\SupportValidation\\Rule",
                    ),
                    MultipleValidationRuleReferences()
                )
            ),
            ArrayKeyValueCompletionPair(
                TrueCondition.INSTANCE, CompletionPair(promptValidationCondition, MultipleValidationRuleReferences())
            )
        ),
        arrayValueWithKeyArrayCompletions = linkedListOf(
            ArrayKeyValueCompletionPair(
                TrueCondition.INSTANCE, CompletionPair(promptValidationCondition, SingleValidationRuleReferences())
            ),
        )
    )

    /**
     * Turns each short name into a prompt class FQN, so Text becomes \Laravel\Prompts\TextPrompt.
     * It requires both a constructor match and a parameter condition built from the given position
     * and the name validate.
     */
    private fun promptClassCondition(position: Int, vararg names: String): MethodCondition {
        return conditionAll(
            NewClassFqnCondition(names.map { "\\Laravel\\Prompts\\${it}Prompt" }),
            ParameterConditionWithNames(setOf(position), setOf("validate"))
        )
    }

    /**
     * Prefixes each function name with the prompts namespace, so select becomes
     * \Laravel\Prompts\select, and collects the results into a set.
     */
    private fun promptFunctionCondition(position: Int, vararg names: String): MethodCondition {
        return conditionAll(
            FunctionFqnCondition(names.map { "\\Laravel\\Prompts\\$it" }.toSet()),
            ParameterConditionWithNames(setOf(position), setOf("validate"))
        )
    }

    /**
     * Matches any of three shapes at the given parameter index: a new Exists or Unique rule
     * object, or an exists or unique method call on either the Rule class or a Filament
     * CanBeValidated receiver.
     */
    private fun getDatabaseCondition(parameterIndex: Int): MethodCondition {
        return conditionAny(
            NewClassFqnCondition.createWithParameter(
                parameterIndex,
                "\\Illuminate\\Validation\\Rules\\Exists",
                "\\Illuminate\\Validation\\Rules\\Unique"
            ),
            conditionAll(
                methodParameterCondition(parameterIndex, "exists", "unique"),
                StaticClassFqnCondition(validationRuleClassFqn)
            ),
            conditionAll(
                methodParameterCondition(parameterIndex, "exists", "unique"),
                ResolvedClassFqnCondition("\\Filament\\Forms\\Components\\Concerns\\CanBeValidated")
            )
        )
    }

    /**
     * Exposes the private table-name condition, while fieldNamesCondition is public directly.
     */
    fun getTableNamesCondition() = tableNamesCondition
}
