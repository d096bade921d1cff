package com.selvotec.plugin.common.psi.method.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.parser.PhpElementTypes
import com.intellij.psi.PsiReference
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.ArrayHashElement
import com.jetbrains.php.lang.psi.elements.ArrayIndex
import com.jetbrains.php.lang.psi.elements.ParameterList
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.contexts.ArrayAccessCompletionContext
import com.selvotec.plugin.common.completion.contexts.ParameterListCompletionContext
import com.selvotec.plugin.common.completion.targets.PhpStringLiteralTarget

/** Where a string literal stands in a call: the kind of slot and the call's context. */
enum class StringSlot { PARAMETER, ARRAY_VALUE, ARRAY_KEY }

/** A rule table for strings in calls; the providers reach it through the companion. */
interface StringParameterCompletion {
    /** The rules for strings in [slot]. */
    fun getCompletions(slot: StringSlot): List<CompletionPair<*>>
}

/**
 * Rule tables for string literals in calls: strings that are arguments, values of an array
 * argument and keys of an array argument. Each rule runs where its condition accepts the call.
 */
class StringInParameterListCompletion<T>(
    private val stringCompletions: List<CompletionPair<out T>>? = null,
    private val arrayValueCompletions: List<CompletionPair<out T>>? = null,
    private val arrayKeyCompletions: List<CompletionPair<out T>>? = null,
) : StringParameterCompletion {

    override fun getCompletions(slot: StringSlot): List<CompletionPair<*>> = when (slot) {
        StringSlot.PARAMETER -> stringCompletions
        StringSlot.ARRAY_VALUE -> arrayValueCompletions
        StringSlot.ARRAY_KEY -> arrayKeyCompletions
    }.orEmpty()

    companion object {
        fun complete(completion: StringParameterCompletion, element: StringLiteralExpression, set: CompletionResultSet) {
            val target = PhpStringLiteralTarget(element)
            forEachAccepted(completion, element) { context, value ->
                (value as? StringCompletion)?.complete(context, target, set)
            }
        }

        /** Null when no rule gives a target. */
        fun getGoToTargets(completion: StringParameterCompletion, element: StringLiteralExpression): Array<PsiElement>? {
            val target = PhpStringLiteralTarget(element)
            val targets = mutableListOf<PsiElement>()
            forEachAccepted(completion, element) { context, value ->
                (value as? StringCompletion)?.getGotoTargets(context, target)?.let { targets.addAll(it) }
            }
            return targets.takeIf { it.isNotEmpty() }?.toTypedArray()
        }

        fun getReferences(completion: StringParameterCompletion, element: StringLiteralExpression): Array<PsiReference> {
            val target = PhpStringLiteralTarget(element)
            val references = mutableListOf<PsiReference>()
            forEachAccepted(completion, element) { context, value ->
                (value as? StringReferences)?.references(context, target)?.let { references.addAll(it) }
            }
            return references.toTypedArray()
        }

        private fun forEachAccepted(
            completion: StringParameterCompletion,
            element: StringLiteralExpression,
            action: (CompletionContext, Any?) -> Unit,
        ) {
            val (slot, context) = findSlot(element) ?: return
            for (pair in completion.getCompletions(slot)) {
                if (pair.condition.accept(context)) action(context, pair.completion)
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
