/*
 * Exercises shared PHP helpers: condition combinators and receiver-class conditions over a
 * completion context, `env()` resolution with its `.env` dependency, the dotenv parser, Composer
 * version parsing, and the index of scheduled commands. The tests build their inputs from literals
 * found in `app/Support/Assets.php`, so that file's contents fix what the conditions and `env()`
 * see.
 */
package com.selvotec.plugin.common

import com.jetbrains.php.lang.psi.elements.FunctionReference
import com.jetbrains.php.lang.psi.elements.ParameterList
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.contexts.ParameterListCompletionContext
import com.selvotec.plugin.common.composer.getAllPackagesInstalled
import com.selvotec.plugin.common.composer.getVersionNumber
import com.selvotec.plugin.common.customMethods.ScheduleCallCustomMethod
import com.selvotec.plugin.common.psi.method.conditions.MethodCondition
import com.selvotec.plugin.common.psi.method.conditions.ResolvedClassFqnCondition
import com.selvotec.plugin.common.psi.method.conditions.ResolvedClassNameCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAll
import com.selvotec.plugin.common.psi.method.conditions.conditionAny
import com.selvotec.plugin.common.stringValues.StringValue
import com.selvotec.plugin.common.stringValues.StringValueResolver
import com.selvotec.plugin.common.stringValues.functionStringValues.EnvFunction
import com.selvotec.plugin.integrations.docker.DotEnvParser
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.selvotec.plugin.testing.openFixture
import com.selvotec.plugin.testing.psiFile
import com.selvotec.plugin.testing.stringLiteral
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class CommonRulesTest {
    private val project = openFixture()
    private val assets = project.psiFile("app/Support/Assets.php")

    /**
     * Expects the literal to sit directly in an argument list; a literal nested in an array would
     * fail the cast.
     */
    private fun contextOf(literal: StringLiteralExpression): CompletionContext =
        ParameterListCompletionContext.create(literal.parent as ParameterList, literal)

    @Test
    fun `conditions combine and resolve the receiver's class`() {
        val context = contextOf(assets.stringLiteral("resolved"))
        // Fixed conditions keep the combinators apart from any real lookup.
        val yes = object : MethodCondition { override fun accept(context: CompletionContext) = true }
        val no = object : MethodCondition { override fun accept(context: CompletionContext) = false }
        assertFalse(conditionAll(yes, no).accept(context))
        assertTrue(conditionAny(no, yes).accept(context))
        // Both conditions match the receiver resolved to Vite: the first by its fully qualified
        // name without a leading backslash, the second by its short name.
        assertTrue(ResolvedClassFqnCondition("Illuminate\\Foundation\\Vite").accept(context))
        assertTrue(ResolvedClassNameCondition("Vite").accept(context))
        assertFalse(ResolvedClassNameCondition("Repository").accept(context))
    }

    @Test
    fun `env calls read the project's env file and fall back to their default`() {
        // Turns only literals into values and gives them no dependencies, so any file in a
        // result's dependencies comes from `EnvFunction` itself.
        val literalValues = object : StringValueResolver {
            override fun recursiveGet(element: PsiElement?, depth: Int) =
                (element as? StringLiteralExpression)?.let { StringValue(it.contents, emptyList()) }
        }
        // The key literal sits in the argument list inside the call, hence `parent.parent`.
        // Resolution starts at depth 0.
        fun env(key: String) = EnvFunction.INSTANCE.get(
            assets.stringLiteral(key).parent.parent as FunctionReference, literalValues, 0)!!
        assertEquals("Laravel", env("APP_NAME").value)
        val fallback = env("MISSING")
        assertEquals("fallback", fallback.value)
        // The default still depends on the env file, where the key may appear later.
        assertEquals(listOf(".env"), fallback.dependencies.map { it.name })
        // Quotes are stripped and `export` is dropped. A trailing ` # note` after an unquoted
        // value is removed, comment and blank lines are skipped, and a `#` inside quotes is kept.
        assertEquals(mapOf("A" to "x y", "B" to "z", "C" to "# kept"),
            DotEnvParser.parse("# comment\nA=\"x y\"\nexport B=z # note\n\nC='# kept'"))
    }

    @Test
    fun `composer constraints give their lowest version and skip non-strings`() {
        // Versions encode as major × 100 + minor, so the lower bound `7.1` gives 701.
        assertEquals(701, getVersionNumber(">=7.1 <8.0"))
        // Of the alternatives the lowest wins, and a bare major counts as minor 0: `^8` gives 800,
        // below the 900 of `^9.0`.
        assertEquals(800, getVersionNumber("^9.0|^8"))
        val dir = Files.createTempDirectory("composer")
        val json = dir.resolve("composer.json")
        Files.writeString(json, """{"require": {"php": "^8.2", "ext": {"x": 1}}}""")
        // `ext` maps to an object rather than a string, so only `php` survives, with `^8.2`
        // encoded as 802.
        assertEquals(mapOf("php" to 802), getAllPackagesInstalled(LocalFileSystem.getInstance().findFileByIoFile(json.toFile())!!))
    }

    @Test
    fun `the custom-methods index finds the scheduled commands of the facade`() {
        val commands = ScheduleCallCustomMethod().getScheduledCommands(project)
        assertEquals(listOf("Schedule::command('inspire')"), commands.map { it.text })
    }
}
