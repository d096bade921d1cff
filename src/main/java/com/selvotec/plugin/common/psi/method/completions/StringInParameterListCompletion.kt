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
import com.selvotec.plugin.common.conditions.string.StringCondition
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.psi.method.classMethodConditions.ClassMethodCondition
import com.selvotec.plugin.common.completion.contexts.ParameterListCompletionContext
import com.selvotec.plugin.common.completion.targets.PhpStringLiteralTarget

/** Where a string literal stands, in the order of the table's parameters. */
enum class StringSlot {
    PARAMETER, // f('…'), $o['…']
    ARRAY_VALUE, // f(['…'])
    ARRAY_KEY, // f(['…' => x])
    KEYED_ARRAY_KEY, // f(['k' => ['…' => x]]); the list-under-a-key rules too, whose duplicate finders tell keys
    KEYED_VALUE, // f(['k' => '…'])
    KEYED_ARRAY_VALUE, // f(['k' => ['…']])
    ROW_VALUE, // f([['…']])
    ROW_KEY, // f([['…' => x]])
    METHOD_PARAMETER, // any call's argument in a method
    METHOD_ARRAY_VALUE, // any array value in a method, keyed or not
    METHOD_ARRAY_KEY, // any array key in a method
}

/** What a rule is asked for: completion, go to declaration or references. */
enum class StringPurpose { COMPLETION, GOTO, REFERENCES }

/** A rule table for strings; the providers reach it through [StringInParameterListCompletion]'s companion. */
interface StringParameterCompletion {
    /**
     * The rules for strings in [slot], asked for [purpose]: [CompletionPair]s, [ArrayKeyValueCompletionPair]s
     * in the keyed slots and [MethodCompletionPair]s in the method slots.
     */
    fun getCompletions(slot: StringSlot, purpose: StringPurpose): List<Any>
}

/** A table with no rules. */
class EmptyStringInParameterListCompletion : StringParameterCompletion {
    /**
     * Every slot is empty, so no rule ever runs.
     */
    override fun getCompletions(slot: StringSlot, purpose: StringPurpose): List<Any> = emptyList()
}

/** A rule for strings inside a method or function that [condition] accepts. */
data class MethodCompletionPair<T>(val condition: ClassMethodCondition, val completion: T)

/** A rule for strings under an array key that [arrayKeyCondition] accepts, in a call [completionPair] accepts. */
data class ArrayKeyValueCompletionPair<T>(val arrayKeyCondition: StringCondition, val completionPair: CompletionPair<T>)

/**
 * Rule tables for string literals, one list per [StringSlot], in that order: in a call, a string
 * argument, an array argument's value or key, a key/value/list value under a key of an array argument
 * (the key tested too), a value or key in a row of an array argument; in a method, a call's argument,
 * an array value or key. Arguments may also get separate tables for completion, go to declaration and
 * find usages ([completionParameterMap], [goToDeclarationsInParameterMap], [findUsagesInParameterMap]).
 */
class StringInParameterListCompletion<T>(
    private val stringCompletions: List<CompletionPair<out T>>? = null,
    private val arrayValueCompletions: List<CompletionPair<out T>>? = null,
    private val arrayKeyCompletions: List<CompletionPair<out T>>? = null,
    private val arrayKeyWithKeyArrayCompletions: List<ArrayKeyValueCompletionPair<out T>>? = null,
    private val arrayValueWithKeyCompletions: List<ArrayKeyValueCompletionPair<out T>>? = null,
    private val arrayValueWithKeyArrayCompletions: List<ArrayKeyValueCompletionPair<out T>>? = null,
    private val arrayInArrayCompletions: List<CompletionPair<out T>>? = null,
    private val arrayInArrayKeyCompletions: List<CompletionPair<out T>>? = null,
    private val methodPairs: List<MethodCompletionPair<out T>>? = null,
    private val methodArrayPairs: List<MethodCompletionPair<out T>>? = null,
    private val methodArrayKeyPairs: List<MethodCompletionPair<out T>>? = null,
    private val completionParameterMap: List<CompletionPair<out T>>? = null,
    private val goToDeclarationsInParameterMap: List<CompletionPair<out T>>? = null,
    private val findUsagesInParameterMap: List<CompletionPair<out T>>? = null,
) : StringParameterCompletion {

    /**
     * A null table gives an empty list, so slots left unset match nothing.
     */
    override fun getCompletions(slot: StringSlot, purpose: StringPurpose): List<Any> = when (slot) {
        // Plain arguments get the shared table plus the one for the purpose; shared rules come
        // first, so they run first.
        StringSlot.PARAMETER -> stringCompletions.orEmpty() + when (purpose) {
            StringPurpose.COMPLETION -> completionParameterMap
            StringPurpose.GOTO -> goToDeclarationsInParameterMap
            StringPurpose.REFERENCES -> findUsagesInParameterMap
        }.orEmpty()
        StringSlot.ARRAY_VALUE -> arrayValueCompletions
        StringSlot.ARRAY_KEY -> arrayKeyCompletions
        // Key rules and list-under-a-key rules both answer here, key rules first; the value slot
        // below gets only the list rules.
        StringSlot.KEYED_ARRAY_KEY -> arrayKeyWithKeyArrayCompletions.orEmpty() + arrayValueWithKeyArrayCompletions.orEmpty()
        StringSlot.KEYED_VALUE -> arrayValueWithKeyCompletions
        StringSlot.KEYED_ARRAY_VALUE -> arrayValueWithKeyArrayCompletions
        StringSlot.ROW_VALUE -> arrayInArrayCompletions
        StringSlot.ROW_KEY -> arrayInArrayKeyCompletions
        StringSlot.METHOD_PARAMETER -> methodPairs
        StringSlot.METHOD_ARRAY_VALUE -> methodArrayPairs
        StringSlot.METHOD_ARRAY_KEY -> methodArrayKeyPairs
    }.orEmpty()

    companion object {
        // Every accepting rule adds to the same result set; rules that are not StringCompletion
        // are skipped.
        fun complete(completion: StringParameterCompletion, element: StringLiteralExpression, set: CompletionResultSet) {
            // One target serves every rule, in the call slot and the method slot alike.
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
            // Targets of all accepting rules, call slot first, each in rule order.
            return targets.takeIf { it.isNotEmpty() }?.toTypedArray()
        }

        fun getReferences(completion: StringParameterCompletion, element: StringLiteralExpression): Array<PsiReference> {
            val target = PhpStringLiteralTarget(element)
            val references = mutableListOf<PsiReference>()
            forEachAccepted(completion, element, StringPurpose.REFERENCES) { context, value ->
                (value as? StringReferences)?.references(context, target)?.let { references.addAll(it) }
            }
            // Empty rather than null when no rule gives a reference.
            return references.toTypedArray()
        }

        /** Runs [action] for each rule of the literal's call slot and of its method slot that accepts it. */
        private fun forEachAccepted(
            completion: StringParameterCompletion,
            element: StringLiteralExpression,
            purpose: StringPurpose,
            action: (CompletionContext, Any?) -> Unit,
        ) {
            // The call slot runs first, then the method slot, so one literal can match rules of
            // both. Rule kinds other than the two below are skipped here.
            findSlot(element)?.let { found ->
                for (rule in completion.getCompletions(found.slot, purpose)) when (rule) {
                    is CompletionPair<*> -> if (rule.condition.accept(found.context)) action(found.context, rule.completion)
                    is ArrayKeyValueCompletionPair<*> -> if (rule.arrayKeyCondition.accept(found.key) &&
                        rule.completionPair.condition.accept(found.context)) action(found.context, rule.completionPair.completion)
                }
            }
            // Strings inside a method: an argument of any call there, or a value or key of any array.
            val parent = element.parent
            // Decided by the literal's direct parent alone, so a string in any call or array
            // inside a method counts, however deep.
            val slot = when {
                parent is ParameterList -> StringSlot.METHOD_PARAMETER
                // Keyed values and list values alike sit in an ARRAY_VALUE wrapper.
                parent?.node?.elementType == PhpElementTypes.ARRAY_VALUE -> StringSlot.METHOD_ARRAY_VALUE
                parent?.node?.elementType == PhpElementTypes.ARRAY_KEY -> StringSlot.METHOD_ARRAY_KEY
                else -> return
            }
            // Returns before the owner lookup when the table has no method rules.
            val rules = completion.getCompletions(slot, purpose).takeIf { it.isNotEmpty() } ?: return
            // A literal outside any function, as at file level, gets no method rules.
            val owner = PsiTreeUtil.getParentOfType(element, Function::class.java) ?: return
            // Only arguments get a call context; array entries get an empty one.
            val context = (parent as? ParameterList)?.let { ParameterListCompletionContext.create(it, element) }
                ?: EmptyCompletionContext(element)
            for (rule in rules) {
                // Only method pairs count in the method slots; other rule kinds there are skipped.
                if (rule is MethodCompletionPair<*> && rule.condition.accept(owner)) action(context, rule.completion)
            }
        }

        /** A literal's call slot with the call's context and, in the keyed slots, the key's text. */
        private class Found(val slot: StringSlot, val context: CompletionContext, val key: String? = null)

        /** An array entry: its array, whether it is the key, and the hash element when it is a value under a key. */
        private class Entry(val array: ArrayCreationExpression, val isKey: Boolean, val keyed: ArrayHashElement?)

        // Null for a literal that is not directly a key or value of an array.
        private fun entryOf(element: PsiElement): Entry? {
            // Array keys and values sit in a wrapper inside the array or inside its hash element.
            val wrapper = element.parent ?: return null
            val isKey = when (wrapper.node?.elementType) {
                PhpElementTypes.ARRAY_KEY -> true
                PhpElementTypes.ARRAY_VALUE -> false
                else -> return null
            }
            /**
             * A keyed entry's wrapper sits in a hash element; a list value's wrapper sits in the
             * array itself.
             */
            val hash = wrapper.parent as? ArrayHashElement
            /**
             * One step further up for keyed entries, so the array is found either way.
             */
            val array = (hash?.parent ?: wrapper.parent) as? ArrayCreationExpression ?: return null
            /**
             * Keys drop the hash element, so a non-null keyed always means a value under a key.
             */
            return Entry(array, isKey, hash.takeIf { !isKey })
        }

        /** The context of the call whose argument is [array]; null when it is no argument. */
        private fun argumentContext(array: ArrayCreationExpression): CompletionContext? =
            (array.parent as? ParameterList)?.let { ParameterListCompletionContext.create(it, array) }

        /** The literal's call slot; null elsewhere (deeper arrays, or a value under a key inside a nested array). */
        private fun findSlot(element: StringLiteralExpression): Found? {
            // A literal directly in an argument list or in `$o['…']` takes the PARAMETER slot and
            // its rules.
            val parent = element.parent
            if (parent is ParameterList) return Found(StringSlot.PARAMETER, ParameterListCompletionContext.create(parent, element))
            if (parent is ArrayIndex) return Found(StringSlot.PARAMETER, ArrayAccessCompletionContext(parent, element))
            val entry = entryOf(element) ?: return null
            // The literal's array is itself an argument: a key, a value under a key, or a plain
            // value.
            argumentContext(entry.array)?.let { context ->
                return when {
                    entry.isKey -> Found(StringSlot.ARRAY_KEY, context)
                    // A computed key gives null; InCondition then rejects it, while TrueCondition
                    // accepts it.
                    entry.keyed != null -> Found(StringSlot.KEYED_VALUE, context, entry.keyed.key.getStaticStringValue())
                    else -> Found(StringSlot.ARRAY_VALUE, context)
                }
            }
            // The literal's array is itself a value in an array argument: a row, or a list under a key.
            if (entry.keyed != null) return null
            // The inner array must be a value of the outer one; an array used as a key ends the
            // search.
            val outer = entryOf(entry.array)?.takeIf { !it.isKey } ?: return null
            // Only two levels are looked at: the outer array must itself be an argument.
            val context = argumentContext(outer.array) ?: return null
            // Null for a row, where the outer entry has no key.
            val key = outer.keyed?.key?.getStaticStringValue()
            return when {
                // `f([['…']])` or `f([['…' => x]])`; no key is passed for rows.
                outer.keyed == null -> Found(if (entry.isKey) StringSlot.ROW_KEY else StringSlot.ROW_VALUE, context)
                // `f(['k' => ['…' => x]])`, tested against the key `k`.
                entry.isKey -> Found(StringSlot.KEYED_ARRAY_KEY, context, key)
                else -> Found(StringSlot.KEYED_ARRAY_VALUE, context, key)
            }
        }
    }
}
