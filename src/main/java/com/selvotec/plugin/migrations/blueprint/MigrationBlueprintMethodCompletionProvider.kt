/*
 * Offers Laravel Blueprint method names as completions on a bare identifier inside a closure whose
 * first parameter is named table. addCompletions climbs from the caret to the enclosing closure
 * and the method call that receives it, and checks that call against schemaMethodCondition. It
 * then reads every method of the indexed Blueprint class and turns each into a lookup.
 */
package com.selvotec.plugin.migrations.blueprint

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.PrioritizedLookupElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.ConstantReference
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.contexts.MethodReferenceCompletionContext
import com.selvotec.plugin.common.psi.method.conditions.MethodCondition
import com.selvotec.plugin.common.psi.method.conditions.StaticClassNameCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAll
import com.selvotec.plugin.common.psi.method.conditions.conditionAny
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition

class MigrationBlueprintMethodCompletionProvider() : CompletionProvider<CompletionParameters>() {
    override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
        val constantReference = parameters.position.parent as? ConstantReference ?: return

        val function = PsiTreeUtil.getParentOfType(constantReference, Function::class.java) ?: return

        // Each guard returns without adding anything, so a non-closure, a closure with no
        // parameters, or one whose first parameter is not named table gets no lookups; the count
        // check keeps parameters[0] in range.
        if (!function.isClosure) return
        if (function.parameters.count() == 0) return
        val tableParameterName = function.parameters[0].name
        if (tableParameterName != "table") return

        val blueprintClosureStatementParent = function.parent ?: return

        // closure -> argument -> parameter list -> method reference
        val blueprintClosureStatement = blueprintClosureStatementParent.parent?.parent

        // If the element two levels above the closure's parent is not a method reference, such as
        // a plain function call, nothing is offered.
        val schemaCall = blueprintClosureStatement as? MethodReference ?: return


        if (!schemaMethodCondition.accept(MethodReferenceCompletionContext(schemaCall, blueprintClosureStatementParent)))
            return

        val blueprintClass = PhpIndex.getInstance(constantReference.project)
            .getClassesByFQN("\\Illuminate\\Database\\Schema\\Blueprint")

        // Methods of every indexed class with this FQN are merged, so two Blueprint definitions
        // yield both sets, duplicates included; no visibility or static filter is applied.
        val blueprintMethods = blueprintClass.flatMap { it.methods }

        // Every lookup gets the same priority 1.0, and the name passed along is always table by
        // this point.
        val lookups = blueprintMethods
            .map { PrioritizedLookupElement.withPriority(BlueprintMethodLookup(it, tableParameterName), 1.0) }

        result.addAllElements(lookups)
    }


    private class SchemaRecursiveFacadeCondition : MethodCondition {
        override fun accept(context: CompletionContext): Boolean {
            val methodReference = context.getMethodReference() ?: return false

            return isSchema(methodReference)
        }

        private fun isSchema(methodReference: MethodReference): Boolean {
            val classReference = methodReference.classReference

            return when (classReference) {
                is ClassReference -> {
                    classReference.name == "Schema"
                }

                is MethodReference -> {
                    // Chained calls recurse: in Schema::connection('x')->table(...), the table
                    // call's receiver is the connection call, whose receiver is the Schema class
                    // reference, so the result is true.
                    isSchema(classReference)
                }

                else -> false
            }
        }
    }


    companion object {
        /**
         * Two shapes make the closure eligible: methodParameterCondition(2, "table", "create") on
         * a Schema receiver chain, or methodParameterCondition(2, "after") on the static class
         * Blueprint.
         */
        private val schemaMethodCondition = conditionAny(
            conditionAll(
                methodParameterCondition(2, "table", "create"),
                SchemaRecursiveFacadeCondition()
            ),
            conditionAll(
                methodParameterCondition(2, "after"),
                StaticClassNameCondition("Blueprint")
            )
        )
    }
}
