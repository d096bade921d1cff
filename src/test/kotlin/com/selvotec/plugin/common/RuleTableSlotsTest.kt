/*
 * Builds one completion table in which each slot holds a rule that emits its own tag. It then asks
 * the table for lookups at string literals of `app/Support/Slots.php`, so each assertion shows
 * which slots fired for a position. All rules share the condition that the call is `rules(...)`,
 * and the keyed slots add a key condition on top. The last test checks the plain and static string
 * values of a literal and of a concatenation.
 */
package com.selvotec.plugin.common

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.conditions.string.InCondition
import com.selvotec.plugin.common.conditions.string.TrueCondition
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.psi.method.classMethodConditions.ClassMethodNameCondition
import com.selvotec.plugin.common.psi.method.completions.ArrayKeyValueCompletionPair
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.MethodCompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.conditions.FunctionNameCondition
import com.selvotec.plugin.common.psi.method.conditions.ParameterConditionWithNames
import com.selvotec.plugin.common.psi.method.conditions.conditionAll
import com.selvotec.plugin.testing.lookupStrings
import com.selvotec.plugin.testing.openFixture
import com.selvotec.plugin.testing.psiFile
import com.selvotec.plugin.testing.stringLiteral
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class RuleTableSlotsTest {
    private val file = openFixture().psiFile("app/Support/Slots.php")

    /** A rule that offers its own name, so a test sees which rules ran. */
    private class Tag(val name: String) : StringCompletion {
        // Adds exactly one lookup per call, so a rule that fired twice would show up as a
        // duplicate tag.
        override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) =
            set.addElement(LookupElementBuilder.create(name))
    }

    private val call = FunctionNameCondition(setOf("rules"))
    /**
     * A null key means `TrueCondition`, which accepts any key, so only the value slot under `k` is
     * restricted.
     */
    private fun keyed(key: InCondition?, name: String) =
        listOf(ArrayKeyValueCompletionPair(key ?: TrueCondition.INSTANCE, CompletionPair(call, Tag(name))))

    /**
     * The parameter rule needs both the `rules` call and an argument at position 2 or named
     * `validate`.
     */
    private val table = StringInParameterListCompletion<StringCompletion>(
        stringCompletions = listOf(CompletionPair(conditionAll(call, ParameterConditionWithNames(setOf(2), setOf("validate"))), Tag("param"))),
        arrayKeyWithKeyArrayCompletions = keyed(null, "keyedKey"),
        arrayValueWithKeyCompletions = keyed(InCondition("k"), "keyedValue"),
        arrayValueWithKeyArrayCompletions = keyed(null, "keyedList"),
        arrayInArrayCompletions = listOf(CompletionPair(call, Tag("rowValue"))),
        arrayInArrayKeyCompletions = listOf(CompletionPair(call, Tag("rowKey"))),
        methodArrayKeyPairs = listOf(MethodCompletionPair(ClassMethodNameCondition("messages"), Tag("methodKey"))),
    )

    /**
     * Tags come back in the order the table emits them, and the list assertions check that order.
     */
    private fun tags(contents: String): List<String> = table.lookupStrings(file.stringLiteral(contents))

    @Test
    fun `each slot runs its own rules only`() {
        // A key in a list under a key: the list's rules too (their duplicate finders tell keys).
        assertEquals(listOf("keyedKey", "keyedList"), tags("inner_key"))
        assertEquals(listOf("keyedValue"), tags("keyed_value"))
        assertEquals(listOf("keyedList"), tags("keyed_list_value"))
        assertEquals(listOf("rowValue"), tags("row_value"))
        assertEquals(listOf("rowKey"), tags("row_key"))
        assertEquals(listOf("methodKey"), tags("method_key"))
        // The method pair serves array keys only, so a value in the same array gets nothing.
        assertEquals(emptyList(), tags("method_value"))
    }

    @Test
    fun `key conditions and named arguments`() {
        // InCondition("k") turns the rule away under another key.
        assertEquals(emptyList(), tags("other_value"))
        // The second argument by position or the `validate:` argument by name; not the first.
        assertEquals(listOf("param"), tags("second"))
        assertEquals(listOf("param"), tags("named"))
        assertEquals(emptyList(), tags("first"))
    }

    @Test
    fun `string values of literals and concatenations`() {
        // The parent of the `con` literal is the concatenation. `getStringValue` folds it to
        // `concat`, while `getStaticStringValue` gives null for it.
        val concat = file.stringLiteral("con").parent
        assertEquals("concat", concat.getStringValue()?.value)
        assertNull(concat.getStaticStringValue())
        assertEquals("con", file.stringLiteral("con").getStaticStringValue())
    }
}
