package com.selvotec.plugin.common.psi.method.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.parser.PhpElementTypes
import com.intellij.psi.PsiReference
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.ArrayHashElement
import com.jetbrains.php.lang.psi.elements.ArrayIndex
import com.jetbrains.php.lang.psi.elements.ParameterList
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.contexts.ArrayAccessCompletionContext
import com.selvotec.plugin.common.completion.contexts.EmptyCompletionContext
import com.selvotec.plugin.common.psi.method.classMethodConditions.ClassMethodCondition
import com.selvotec.plugin.common.completion.contexts.ParameterListCompletionContext
import com.selvotec.plugin.common.completion.targets.PhpStringLiteralTarget

/** Where a string literal stands in a call: the kind of slot and the call's context. */
enum class StringSlot { PARAMETER, ARRAY_VALUE, ARRAY_KEY }

/** What a rule is asked for: completion, go to declaration or references. */
enum class StringPurpose { COMPLETION, GOTO, REFERENCES }

/** A rule table for strings in calls; the providers reach it through the companion. */
interface StringParameterCompletion {
    /** The rules for strings in [slot], asked for [purpose]. */
    fun getCompletions(slot: StringSlot, purpose: StringPurpose): List<CompletionPair<*>>

    /** The rules for strings anywhere inside a method, as arguments or else as array values. */
    fun getMethodCompletions(inArray: Boolean): List<MethodCompletionPair<*>> = emptyList()
}

/** A rule for strings inside a method or function that [condition] accepts. */
data class MethodCompletionPair<T>(val condition: ClassMethodCondition, val completion: T)

/**
 * Rule tables for string literals in calls: strings that are arguments, values of an array
 * argument and keys of an array argument. Each rule runs where its condition accepts the call.
 * Arguments may instead get separate tables for completion, go to declaration and find usages
 * ([completionParameterMap], [goToDeclarationsInParameterMap], [findUsagesInParameterMap]);
 * [methodPairs] and [methodArrayPairs] serve strings inside a method that their condition accepts.
 */
class StringInParameterListCompletion<T>(
    private val stringCompletions: List<CompletionPair<out T>>? = null,
    private val arrayValueCompletions: List<CompletionPair<out T>>? = null,
    private val arrayKeyCompletions: List<CompletionPair<out T>>? = null,
    private val completionParameterMap: List<CompletionPair<out T>>? = null,
    private val goToDeclarationsInParameterMap: List<CompletionPair<out T>>? = null,
    private val findUsagesInParameterMap: List<CompletionPair<out T>>? = null,
    private val methodPairs: List<MethodCompletionPair<out T>>? = null,
    private val methodArrayPairs: List<MethodCompletionPair<out T>>? = null,
) : StringParameterCompletion {

    override fun getCompletions(slot: StringSlot, purpose: StringPurpose): List<CompletionPair<*>> = when (slot) {
        StringSlot.PARAMETER -> stringCompletions.orEmpty() + when (purpose) {
            StringPurpose.COMPLETION -> completionParameterMap
            StringPurpose.GOTO -> goToDeclarationsInParameterMap
            StringPurpose.REFERENCES -> findUsagesInParameterMap
        }.orEmpty()
        StringSlot.ARRAY_VALUE -> arrayValueCompletions.orEmpty()
        StringSlot.ARRAY_KEY -> arrayKeyCompletions.orEmpty()
    }

    override fun getMethodCompletions(inArray: Boolean): List<MethodCompletionPair<*>> =
        (if (inArray) methodArrayPairs else methodPairs).orEmpty()

    companion object {
        fun complete(completion: StringParameterCompletion, element: StringLiteralExpression, set: CompletionResultSet) {
            val target = PhpStringLiteralTarget(element)
            forEachAccepted(completion, element, StringPurpose.COMPLETION) { context, value ->
                (value as? StringCompletion)?.complete(context, target, set)
            }
        }

        /** Null when no rule gives a target. */
        fun getGoToTargets(completion: StringParameterCompletion, element: StringLiteralExpression): Array<PsiElement>? {
            val target = PhpStringLiteralTarget(element)
            val targets = mutableListOf<PsiElement>()
            forEachAccepted(completion, element, StringPurpose.GOTO) { context, value ->
                (value as? StringCompletion)?.getGotoTargets(context, target)?.let { targets.addAll(it) }
            }
            return targets.takeIf { it.isNotEmpty() }?.toTypedArray()
        }

        fun getReferences(completion: StringParameterCompletion, element: StringLiteralExpression): Array<PsiReference> {
            val target = PhpStringLiteralTarget(element)
            val references = mutableListOf<PsiReference>()
            forEachAccepted(completion, element, StringPurpose.REFERENCES) { context, value ->
                (value as? StringReferences)?.references(context, target)?.let { references.addAll(it) }
            }
            return references.toTypedArray()
        }

        private fun forEachAccepted(
            completion: StringParameterCompletion,
            element: StringLiteralExpression,
            purpose: StringPurpose,
            action: (CompletionContext, Any?) -> Unit,
        ) {
            findSlot(element)?.let { (slot, context) ->
                for (pair in completion.getCompletions(slot, purpose)) {
                    if (pair.condition.accept(context)) action(context, pair.completion)
                }
            }
            // Strings inside a method: an argument of any call there, else a value of any array.
            val inArray = element.parent !is ParameterList
            val pairs = completion.getMethodCompletions(inArray).takeIf { it.isNotEmpty() } ?: return
            if (inArray && element.parent?.node?.elementType != PhpElementTypes.ARRAY_VALUE) return
            val owner = PsiTreeUtil.getParentOfType(element, Function::class.java) ?: return
            val context = (element.parent as? ParameterList)?.let { ParameterListCompletionContext.create(it, element) }
                ?: EmptyCompletionContext(element)
            for (pair in pairs) {
                if (pair.condition.accept(owner)) action(context, pair.completion)
            }
        }

        /**
         * The literal's slot: an argument (or the index of `$o['k']`), a value of an array argument
         * or a key of one; null elsewhere.
         */
        private fun findSlot(element: StringLiteralExpression): Pair<StringSlot, CompletionContext>? {
            val parent = element.parent
            if (parent is ParameterList) {
                return StringSlot.PARAMETER to ParameterListCompletionContext.create(parent, element)
            }
            if (parent is ArrayIndex) {
                return StringSlot.PARAMETER to ArrayAccessCompletionContext(parent, element)
            }
            // Array keys and values sit in a wrapper inside the array or inside its hash element.
            val slot = when (parent?.node?.elementType) {
                PhpElementTypes.ARRAY_KEY -> StringSlot.ARRAY_KEY
                PhpElementTypes.ARRAY_VALUE -> StringSlot.ARRAY_VALUE
                else -> return null
            }
            val entry = parent.parent
            // A value under a key belongs to the keyed rules, not to the plain array values.
            if (slot == StringSlot.ARRAY_VALUE && entry is ArrayHashElement) return null
            val array = (if (entry is ArrayHashElement) entry.parent else entry) as? ArrayCreationExpression ?: return null
            val list = array.parent as? ParameterList ?: return null
            return slot to ParameterListCompletionContext.create(list, array)
        }
    }
}
