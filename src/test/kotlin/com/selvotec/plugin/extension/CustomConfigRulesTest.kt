/*
 * Tests the custom-config completion rules against a PHP file built in memory. matches() parses
 * one JSON CompletionCondition and registers its registrar into a fresh
 * DynamicConfigStringParameterCompletion with the single string "hit", then checks whether a
 * literal receives exactly that. completions() parses a whole CustomConfig and registers it into a
 * fresh LaravelIdeaDynamicConfig, as the loader does. The last test also reads the table that the
 * project settings already hold for the fixture.
 */
package com.selvotec.plugin.extension

import com.google.gson.Gson
import com.intellij.psi.PsiFileFactory
import com.jetbrains.php.lang.PhpLanguage
import com.selvotec.plugin.common.completions.StaticStringsCompletion
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.psi.method.completions.StringParameterCompletion
import com.selvotec.plugin.extension.customConfig.CustomConfig
import com.selvotec.plugin.extension.customConfig.models.completion.CompletionCondition
import com.selvotec.plugin.extension.customConfig.models.completion.ReadyInstanceStringCompletionFactory
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.dynamic.DynamicConfigStringParameterCompletion
import com.selvotec.plugin.extension.settings.dynamic.LaravelIdeaDynamicConfig
import com.selvotec.plugin.testing.lookupStrings
import com.selvotec.plugin.testing.openFixture
import com.selvotec.plugin.testing.stringLiteral
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class CustomConfigRulesTest {
    private val project = openFixture()
    private val settings = LaravelIdeaSettings.getInstance(project)
    /**
     * Every string literal is distinct, so stringLiteral finds one slot per literal. 'm1' and 'm2'
     * are the first and second arguments, 'named' is a named argument, and the long tag(...) call
     * holds a plain value, a key, a keyed value, a value inside a keyed list, a nested row and a
     * nested key. ${'$'} puts a literal dollar sign into the raw string.
     */
    private val calls = PsiFileFactory.getInstance(project).createFileFromText("Calls.php", PhpLanguage.INSTANCE, """<?php
        function f(\App\Support\Tasks ${'$'}tasks) {
            ${'$'}tasks->priority('m1', 'm2');
            ${'$'}tasks->priority(level: 'named');
            tag('fn');
            new \App\Support\Tasks('ctor');
            tag(['value'], ['key' => 1], ['k' => 'kv'], ['k' => ['kl']], [['row']], [['rowkey' => 1]]);
            component_view('view');
            new Badge(['color']);
        }
    """)!!

    /**
     * Looks up the literal in calls by its contents and returns the strings the table offers
     * there.
     */
    private fun offered(table: StringParameterCompletion, literal: String) = table.lookupStrings(calls.stringLiteral(literal))

    /** Whether the rule that [condition] builds serves [literal]. */
    private fun matches(condition: String, literal: String): Boolean {
        // A new table for each check keeps earlier registrations from leaking into later checks.
        val table = DynamicConfigStringParameterCompletion<StringCompletion>()
        Gson().fromJson(condition, CompletionCondition::class.java).createRegistrar<StringCompletion>()!!
            .register(table, ReadyInstanceStringCompletionFactory(StaticStringsCompletion(listOf("hit"))))
        // The comparison is with exactly ["hit"], so an empty result or any extra entry counts as
        // no match.
        return offered(table.completion, literal) == listOf("hit")
    }

    /** What the custom config [json] offers at [literal], registered as the loader does. */
    private fun completions(json: String, literal: String): List<String> {
        val config = LaravelIdeaDynamicConfig()
        Gson().fromJson(json, CustomConfig::class.java).register(settings, config)
        return offered(config.completion.completion, literal)
    }

    @Test
    fun `the condition builder matches methods, functions and new, filtered by parameter index or name`() {
        // Parameter indices count from 1: with [2], 'm2' (the second argument) matches and 'm1'
        // does not.
        assertTrue(matches("""{"methodNames": ["priority"], "classFqn": ["App\\Support\\Tasks"], "parameters": [2]}""", "m2"))
        assertFalse(matches("""{"methodNames": ["priority"], "classFqn": ["App\\Support\\Tasks"], "parameters": [2]}""", "m1"))
        // A rule restricted to the class name Reports does not serve a call on the Tasks receiver.
        assertFalse(matches("""{"methods": ["priority"], "classNames": ["Reports"]}""", "m1"))
        assertTrue(matches("""{"methodNames": ["priority"], "parameterNames": ["level"]}""", "named"))
        assertTrue(matches("""{"functions": ["tag"]}""", "fn"))
        // A function rule does not match a method call that has the same name.
        assertFalse(matches("""{"functions": ["priority"]}""", "m1"))
        assertTrue(matches("""{"newClassFqn": ["App\\Support\\Tasks"]}""", "ctor"))
        // A condition with only class names yields no registrar, so createRegistrar returns null.
        assertNull(Gson().fromJson("""{"classNames": ["Tasks"]}""", CompletionCondition::class.java).createRegistrar<StringCompletion>())
    }

    @Test
    fun `each placement serves its slot, and the only-key places leave values out`() {
        // Every placement uses the function tag and the key "k", which the keyed slots in calls
        // use.
        fun place(place: String, literal: String) = matches("""{"functions": ["tag"], "place": "$place", "keys": ["k"]}""", literal)
        // Each placement is paired with the literal that sits in its slot, and the placement name
        // is the assertion message.
        mapOf(
            "parameter" to "fn", "arrayValue" to "value", "arrayKey" to "key", "arrayOnlyKey" to "key",
            "arrayValueWithKey" to "kv", "arrayValueWithKeyArray" to "kl", "arrayInArrayValue" to "row",
            "arrayInArrayKey" to "rowkey", "arrayInArrayOnlyKey" to "rowkey",
        ).forEach { (name, literal) -> assertTrue(place(name, literal), name) }
        // Plain arrayKey and arrayInArrayKey also serve value literals; only their OnlyKey
        // variants leave values out.
        assertTrue(place("arrayKey", "value"))
        assertFalse(place("arrayOnlyKey", "value"))
        assertTrue(place("arrayInArrayKey", "row"))
        assertFalse(place("arrayInArrayOnlyKey", "row"))
    }

    @Test
    fun `directory files go into subfolders unless told not to and lose the suffix`() {
        // RECURSIVE is a placeholder: removing it keeps the default, and replacing it adds
        // "recursive": false. The suffix ".blade.php" is stripped from file names, and the results
        // are compared as sets, so order is not checked.
        val model = """{"completions": [{"complete": "directoryFiles", "conditions": [{"functions": ["tag"]}],
            "options": {"directories": ["resources/views/components"], "suffixToClear": ".blade.php" RECURSIVE}}]}"""
        // By default, files in subfolders such as card/index and forms/text-input come back with
        // their relative path.
        assertEquals(setOf("alert", "modal", "card/index", "forms/text-input"), completions(model.replace("RECURSIVE", ""), "fn").toSet())
        assertEquals(setOf("alert", "modal"), completions(model.replace("RECURSIVE", """, "recursive": false"""), "fn").toSet())
    }

    @Test
    fun `the fixture's custom config completes directory files and a data file`() {
        // The table the settings hold for the opened fixture, filled from the fixture's own custom
        // config.
        val table = settings.dynamicConfig.completion.completion
        assertTrue("forms/text-input" in offered(table, "view"))
        // This check compares a list, so the order red, green, blue is pinned.
        assertEquals(listOf("red", "green", "blue"), offered(table, "color"))
        // A list without strings falls back to the data file.
        val strings = """{"completions": [{"complete": "staticStrings", "conditions": [{"functions": ["tag"]}],
            "options": {"strings": [1], "dataFile": "database/data/colors.json"}}]}"""
        // The list [1] holds no strings, so the values come from the data file, in its order.
        assertEquals(listOf("red", "green", "blue"), completions(strings, "fn"))
    }
}
