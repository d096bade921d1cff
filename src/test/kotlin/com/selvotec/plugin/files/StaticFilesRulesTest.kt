/*
 * Checks the static-file completion rules against the fixture's app/Support/Paths.php. Each test
 * picks a string literal in that file by its contents, asks StaticFiles.completion for lookup
 * strings or the go-to helper for targets, and compares them with fixture paths. The fixture and
 * its Paths.php PSI are opened once per test instance and shared by both helpers.
 */
package com.selvotec.plugin.files

import com.intellij.psi.PsiFileSystemItem
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.testing.lookupStrings
import com.selvotec.plugin.testing.openFixture
import com.selvotec.plugin.testing.psiFile
import com.selvotec.plugin.testing.stringLiteral
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlin.test.assertNull

class StaticFilesRulesTest {
    private val project = openFixture()
    private val paths = project.psiFile("app/Support/Paths.php")

    /** Lookups with the caret at the end of the literal whose contents are [contents]. */
    private fun lookups(contents: String): List<String> = StaticFiles.completion.lookupStrings(paths.stringLiteral(contents), contents).sorted()

    /**
     * Maps each go-to target to its path inside the project. The cast and the !! expect every
     * target to be a file-system item within the project. A null result from getGoToTargets stays
     * null.
     */
    private fun goto(contents: String): List<String>? =
        StringInParameterListCompletion.getGoToTargets(StaticFiles.completion, paths.stringLiteral(contents))
            ?.map { LaravelIdeaSettings.getInstance(project).getInProjectPath((it as PsiFileSystemItem).virtualFile)!! }

    @Test
    fun `public paths list the typed folder`() {
        assertEquals(listOf("css/app.css"), lookups("css/"))
        // An empty literal lists the top level of the public folder.
        assertEquals(listOf("css", "favicon.ico", "mix-manifest.json"), lookups(""))
    }

    @Test
    fun `a fixed base folder and a folder read from the settings`() {
        assertEquals(listOf("public/css"), lookups("public/c"))
        assertTrue(lookups("Support/").containsAll(listOf("Support/Assets.php", "Support/Paths.php")))
        assertEquals(listOf("en/auth.php", "en/messages.php"), lookups("en/"))
    }

    @Test
    fun `module names, then paths inside the named module`() {
        // Module names complete bare, yet lead to the module's folder under Modules. Inside a
        // module, lookups are relative to it, while targets carry the full path.
        assertEquals(listOf("Blog"), lookups("B"))
        assertEquals(listOf("Modules/Blog"), goto("Blog"))
        assertEquals(listOf("Config/config.php"), lookups("Config/"))
        assertEquals(listOf("Modules/Blog/Config/config.php"), goto("Config/config.php"))
    }

    @Test
    fun `a path that names nothing offers and opens nothing`() {
        assertEquals(emptyList(), lookups("nothing/here"))
        assertNull(goto("nothing/here"))
    }
}
