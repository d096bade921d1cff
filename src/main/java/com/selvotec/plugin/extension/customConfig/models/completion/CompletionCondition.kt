/*
 * Turns a set of configured matching criteria into one MethodCondition, then wraps it in a
 * completion registrar chosen by place. createRegistrar calls buildCondition, which ORs three
 * separate branches: method calls narrowed by class criteria, plain function calls, and
 * constructor calls. Each branch is ANDed with the same parameter position or name filter, so
 * parameters and parameterNames apply to whichever branch matches. The fields are plain mutable
 * sets, so they must be filled in before createRegistrar is called, and the condition is rebuilt
 * on every call.
 */
package com.selvotec.plugin.extension.customConfig.models.completion

import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.psi.method.conditions.FunctionFqnCondition
import com.selvotec.plugin.common.psi.method.conditions.FunctionNameCondition
import com.selvotec.plugin.common.psi.method.conditions.MethodCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAll
import com.selvotec.plugin.common.psi.method.conditions.conditionAny
import com.selvotec.plugin.common.psi.method.conditions.MethodNameCondition
import com.selvotec.plugin.common.psi.method.conditions.ParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.ParameterConditionWithNames
import com.selvotec.plugin.common.psi.method.conditions.ParametersCondition
import com.selvotec.plugin.common.psi.method.conditions.ParentClassFqnCondition
import com.selvotec.plugin.common.psi.method.conditions.ParentTraitFqnCondition
import com.selvotec.plugin.common.psi.method.conditions.ResolvedClassFqnCondition
import com.selvotec.plugin.common.psi.method.conditions.ResolvedClassNameCondition
import com.selvotec.plugin.common.psi.method.conditions.StaticClassFqnCondition
import com.selvotec.plugin.common.psi.method.conditions.StaticClassNameCondition
import com.selvotec.plugin.common.psi.method.conditions.newClass.NewClassFqnCondition
import com.selvotec.plugin.common.psi.method.conditions.newClass.NewClassNameCondition
import com.selvotec.plugin.common.psi.method.conditions.newClass.NewClassParentFqnCondition

class CompletionCondition {
    /**
     * Any value that createRegistrar does not list yields a ParameterCompletionRegistrar, the same
     * result as this default.
     */
    var place: String = "parameter"
    /**
     * Only the arrayValueWithKey and arrayValueWithKeyArray registrars read this; the other places
     * ignore it.
     */
    var keys: Set<String> = emptySet()
    var parameters: Set<Int> = emptySet()
    var parameterNames: Set<String> = emptySet()
    var functionFqn: Set<String> = emptySet()
    var functionNames: Set<String> = emptySet()
    var functions: Set<String> = emptySet()
    var methodNames: Set<String> = emptySet()
    var methods: Set<String> = emptySet()
    var classNames: Set<String> = emptySet()
    var classFqn: Set<String> = emptySet()
    var classParentFqn: Set<String> = emptySet()
    var classTraitFqn: Set<String> = emptySet()
    var newClassNames: Set<String> = emptySet()
    var newClassFqn: Set<String> = emptySet()
    var newClassParentFqn: Set<String> = emptySet()

    /**
     * Returns null when no method, function or new-class set is filled, so an entry with only
     * class, parameter or key criteria produces no registrar.
     */
    fun <T> createRegistrar(): DynamicConfigCompletionRegistrar<T>? {
        val condition = buildCondition() ?: return null
        return when (place) {
            "arrayInArrayOnlyKey" -> ArrayInArrayOnlyKeyCompletionRegistrar(condition)
            "arrayInArrayValue" -> ArrayInArrayCompletionRegistrar(condition)
            "arrayKey" -> ArrayKeyCompletionRegistrar(condition)
            "arrayValue" -> ArrayValueCompletionRegistrar(condition)
            "arrayValueWithKey" -> ArrayValueWithKeyCompletionRegistrar(condition, keys)
            "arrayValueWithKeyArray" -> ArrayValueWithKeyArrayCompletionRegistrar(condition, keys)
            "arrayInArrayKey" -> ArrayInArrayKeyCompletionRegistrar(condition)
            "arrayOnlyKey" -> ArrayOnlyKeyCompletionRegistrar(condition)
            "parameter" -> ParameterCompletionRegistrar(condition)
            else -> ParameterCompletionRegistrar(condition)
        }
    }

    private fun buildCondition(): MethodCondition? {
        val conditions = listOfNotNull(
            getClassCondition(),
            getFunctionCondition(),
            getNewClassCondition()
        )
        if (conditions.isEmpty()) {
            return null
        }
        // If several branches are present, a call matching any one of them is enough.
        return conditionAny(conditions)
    }

    private fun getClassCondition(): MethodCondition? {
        // methodNames and methods are merged into one set, so the two fields act the same and
        // duplicates collapse.
        val methodList = methodNames + methods
        if (methodList.isEmpty()) {
            return null
        }
        // Class criteria only narrow this branch. For example, methods={"get"} with
        // classFqn={"A\\B"} gives all(all(MethodName, parameter filter), any(any(StaticClassFqn,
        // ResolvedClassFqn))).
        return addClassCondition(addParametersCondition(MethodNameCondition(methodList)))
    }

    private fun getNewClassCondition(): MethodCondition? {
        // Each constructor criterion gets its own copy of the parameter filter, and a match on any
        // one of them is enough.
        val conditions = listOfNotNull(
            if (newClassFqn.isNotEmpty()) addParametersCondition(NewClassFqnCondition(newClassFqn)) else null,
            if (newClassNames.isNotEmpty()) addParametersCondition(NewClassNameCondition(newClassNames)) else null,
            if (newClassParentFqn.isNotEmpty()) addParametersCondition(NewClassParentFqnCondition(newClassParentFqn)) else null,
        )
        return when {
            conditions.isEmpty() -> null
            else -> conditionAny(conditions)
        }
    }

    private fun addParametersCondition(condition: MethodCondition): MethodCondition {
        // With neither set filled, the condition passes through unchanged and no parameter
        // restriction applies.
        if (parameterNames.isEmpty() && parameters.isEmpty()) {
            return condition
        }
        val parameterCondition = when {
            // Names take priority: once parameterNames is non-empty, the positions are passed
            // along with the names, even if parameters is empty.
            parameterNames.isNotEmpty() -> ParameterConditionWithNames(parameters, parameterNames)
            // For example, parameters={1} gives ParameterCondition(1), while parameters={0,2}
            // gives ParametersCondition covering both positions.
            parameters.size == 1 -> ParameterCondition(parameters.first())
            else -> ParametersCondition(parameters)
        }
        return conditionAll(condition, parameterCondition)
    }

    private fun addClassCondition(condition: MethodCondition): MethodCondition {
        val classConditions = listOfNotNull(
            getClassNameCondition(),
            getClassFqnCondition(),
            getClassParentFqnCondition(),
            getTraitCondition()
        )
        // Without class criteria the method name alone decides, so a method with that name on any
        // class matches.
        if (classConditions.isEmpty()) {
            return condition
        }
        // The class checks are ORed together, so naming both a class and a trait accepts either
        // one, not only classes that have both.
        return conditionAll(condition, conditionAny(classConditions))
    }

    private fun getClassNameCondition(): MethodCondition? {
        if (classNames.isEmpty()) {
            return null
        }
        // Matches if either the static class reference or the resolved receiver class has one of
        // the names.
        return conditionAny(
            StaticClassNameCondition(classNames),
            ResolvedClassNameCondition(classNames)
        )
    }

    private fun getClassFqnCondition(): MethodCondition? {
        if (classFqn.isEmpty()) {
            return null
        }
        // Only this set is normalized; classParentFqn and classTraitFqn are passed to their
        // conditions as given.
        val normalizedClassFqn = classFqn.map { it.getNormalizedNamespace() }.toSet()
        return conditionAny(
            StaticClassFqnCondition(normalizedClassFqn, true),
            ResolvedClassFqnCondition(normalizedClassFqn)
        )
    }

    private fun getClassParentFqnCondition(): MethodCondition? {
        if (classParentFqn.isEmpty()) {
            return null
        }
        return ParentClassFqnCondition(classParentFqn)
    }

    private fun getTraitCondition(): MethodCondition? {
        if (classTraitFqn.isEmpty()) {
            return null
        }
        return ParentTraitFqnCondition(classTraitFqn)
    }

    private fun getFunctionCondition(): MethodCondition? {
        val functionList = functionNames + functions
        if (functionList.isEmpty() && functionFqn.isEmpty()) {
            return null
        }
        // When both short names and fully qualified names are set, a call matching either set
        // counts, each with the parameter filter applied.
        return if (functionList.isNotEmpty() && functionFqn.isNotEmpty()) {
            conditionAny(
                addParametersCondition(FunctionFqnCondition(functionFqn)),
                addParametersCondition(FunctionNameCondition(functionList))
            )
        } else if (functionList.isNotEmpty()) {
            addParametersCondition(FunctionNameCondition(functionList))
        } else {
            addParametersCondition(FunctionFqnCondition(functionFqn))
        }
    }
}
