/*
 * Checks config support against `app/Services/Reports.php` and the fixture's config files. It
 * covers key collection from config arrays with and without dotted keys, completion and goto for
 * config calls, a duplicate finder, and auth guard completion with and without a parameter-list
 * duplicate finder. `empty` relies on the order of the empty literals in Reports.php, so
 * reordering that file shifts what `empty[0]` and `empty[4]` point at.
 */
package com.selvotec.plugin.config

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.PrefixMatcher
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.PhpFile
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.ParameterList
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.completion.contexts.ParameterListCompletionContext
import com.selvotec.plugin.common.completion.targets.PhpStringLiteralTarget
import com.selvotec.plugin.common.duplicates.ArrayValuesDuplicateFinder
import com.selvotec.plugin.common.duplicates.ParameterListDuplicateFinder
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.misc.AuthGuardsCompletion
import com.selvotec.plugin.testing.lookupStrings
import com.selvotec.plugin.testing.openFixture
import com.selvotec.plugin.testing.psiFile
import com.selvotec.plugin.testing.stringLiteral
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class ConfigRulesTest {
    private val project = openFixture()
    private val reports = project.psiFile("app/Services/Reports.php")

    /** The empty literals of Reports.php in order: Storage, DB key, Mail, Cache, Authenticate. */
    private val empty = PsiTreeUtil.findChildrenOfType(reports, StringLiteralExpression::class.java).filter { it.contents == "" }


    @Test
    fun `config keys are collected with their dependencies, with and without dotted keys`() {
        val app = project.psiFile("config/app.php") as PhpFile
        // The value is the entry's source text, here an `env()` call.
        assertEquals("env('APP_MAINTENANCE_DRIVER', 'file')", app.getAllConfigKeyValues()["maintenance.driver"])
        assertTrue("maintenance.cache.store" !in app.getAllConfigKeyValues())
        // Only the dotted map reaches the three-level key `maintenance.cache.store`; the plain map
        // lacks it.
        assertEquals("'database'", app.getAllConfigKeyValuesWithDots()["maintenance.cache.store"])

        // Keys from env(), a concatenation, a class constant and ::class; env() and the constant bring their files.
        val array = PsiTreeUtil.findChildrenOfType(reports, ArrayCreationExpression::class.java).last { it.text.startsWith("[env(") }
        // Collects from an empty prefix and maps each key to itself, so the result is the bare key
        // list.
        val withDots = ConfigKeyCollector.INSTANCE_WITH_DOT_KEYS.collectKeys("", array) { key, _ -> key }
        assertEquals(listOf("local", "local.level", "reports.App\\Services\\Reports"), withDots.value)
        assertEquals(setOf(".env", "Reports.php"), withDots.dependencies.map { (it as VirtualFile).name }.toSet())
        // Without dot keys the class-derived `reports.` key is missing, while `local.level`
        // remains.
        assertEquals(listOf("local", "local.level"), ConfigKeyCollector.INSTANCE_WITHOUT_DOT_KEYS.collectKeys("", array) { key, _ -> key }.value)
    }

    @Test
    fun `config calls complete file-prefixed keys and go to the array entry`() {
        val keys = Config.completion.lookupStrings(reports.stringLiteral("app.name"))
        assertTrue(keys.containsAll(listOf("app", "app.name", "database.connections.mysql", "auth.guards.web")))
        // `sanctum.guard` is offered exactly once, although the fixture has both
        // `config/sanctum.php` and the package's copy.
        assertEquals(1, keys.count { it == "sanctum.guard" })
        // The attribute #[Config('…')] on a constructor parameter is a config key too.
        assertEquals(keys, Config.completion.lookupStrings(reports.stringLiteral("app.timezone")))
        // Config::get as well as config().
        val default = StringInParameterListCompletion.getGoToTargets(Config.completion, reports.stringLiteral("database.default"))!!.single()
        // The target is the whole array entry, key and value, in database.php.
        assertEquals("database.php" to "'default' => env('DB_CONNECTION', 'sqlite')", default.containingFile.name to default.text)
    }

    @Test
    fun `duplicate finders and auth guards`() {
        // For the Storage literal, the surrounding array's values yield `public`.
        assertEquals(setOf("public"), ArrayValuesDuplicateFinder.INSTANCE.findDuplicates(PhpStringLiteralTarget(empty[0])))

        val guard = empty[4]
        val context = ParameterListCompletionContext.create(guard.parent as ParameterList, guard)
        // Collects lookup strings through a result set with an empty prefix, so typed text filters
        // nothing out.
        fun guards(completion: AuthGuardsCompletion) = mutableListOf<String>().also { found ->
            completion.complete(context, PhpStringLiteralTarget(guard), CompletionResultSet(PrefixMatcher("")) { found.add(it.lookupString) })
        }
        assertEquals(listOf("web", "api"), guards(AuthGuardsCompletion()))
        // With the parameter-list finder, `web` is no longer offered.
        assertEquals(listOf("api"), guards(AuthGuardsCompletion(ParameterListDuplicateFinder.INSTANCE)))
    }
}
