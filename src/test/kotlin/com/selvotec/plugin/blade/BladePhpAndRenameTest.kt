/*
 * Runs end-to-end checks through the launch helpers, matching their text output: variable and
 * array-key completion inside a view, renaming a component class along with its tags, Twig
 * includes resolving to view names, and view-name references built from Views.references. The
 * views list is the fixture's full set of view names that completions must include.
 */
package com.selvotec.plugin.blade

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.psi.PsiFile
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.testing.launch
import com.selvotec.plugin.testing.launchIn
import com.selvotec.plugin.testing.onCopy
import com.selvotec.plugin.testing.openFixture
import com.selvotec.plugin.testing.psiFile
import com.selvotec.plugin.testing.stringLiteral
import com.selvotec.plugin.views.Views
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlin.test.assertNull

class BladePhpAndRenameTest {
    private val views = listOf("components.alert", "components.card.index", "layouts.app", "partials.nav", "profile", "mail::message", "welcome")

    @Test
    fun `a view's PHP completes the variables and array keys the controller passes`() {
        // {{ $|user->name }}: the keys of view('profile', [...]); {{ $tabs['|general'] }}: the keys of the array passed as tabs.
        assertEquals(listOf("2 lookup(s) at resources/views/profile.blade.php:2:33", "\$user", "\$tabs"),
            launch("complete", "resources/views/profile.blade.php:2:33").trim().lines())
        // Each output's first line reports the lookup count and position, followed by the lookups
        // in order.
        assertEquals(listOf("2 lookup(s) at resources/views/profile.blade.php:3:19", "general", "security"),
            launch("complete", "resources/views/profile.blade.php:3:19").trim().lines())
    }

    @Test
    fun `renaming a component class offers to rename its tags and renames them`() {
        // The rename of Alert to Notice runs inside onCopy's block, and its output is checked as
        // text.
        val output = onCopy { launchIn(it, "rename", "app/View/Components/Alert.php:7:8", "Notice") }
        assertContains(output, "dialog \"Rename Component Tags\": default button")
        // The dialog shows the old and new tag and a Dont ask again box, and three files change.
        assertContains(output, "JLabel: <x-alert> -> <x-notice>\n  Filler\n  JCheckBox: Dont ask again\n3 changed file(s)\n")
        assertContains(output, "--- app/View/Components/Notice.php\n")
        // Both the paired tag and the self-closing tag in profile.blade.php become x-notice.
        assertContains(output, "--- resources/views/profile.blade.php\n<div class=\"profile\">\n" +
            "    <x-notice type=\"success\">{{ \$user->name }}</x-notice>\n    <h2>{{ \$tabs['general'] }}</h2>\n    <x-notice />\n")
    }

    @Test
    fun `a Twig include completes the project's view names and goes to the view`() {
        assertTrue(launch("complete", "templates/page.twig:4:17").lines().containsAll(views))
        assertContains(launch("goto", "templates/page.twig:4:20"), "resources/views/partials/nav.blade.php:1 ")
        // A string of a tag that names no template gets none.
        assertContains(launch("complete", "templates/page.twig:2:17"), "0 lookup(s)")
    }

    @Test
    fun `view names in view(), View make, Route view and mail views refer to the view files`() {
        val project = openFixture()
        // Collects the references that Views.references builds for the literal with the given
        // contents in the given file.
        fun references(path: String, contents: String) =
            StringInParameterListCompletion.getReferences(Views.references, project.psiFile(path).stringLiteral(contents)).toList()
        val controller = "app/Http/Controllers/ProfileController.php"
        assertEquals("profile.blade.php", (references(controller, "profile").single().resolve() as PsiFile).name)
        assertEquals("welcome.blade.php", (references(controller, "welcome").single().resolve() as PsiFile).name)
        // Route::view('/about', 'pages.about'): the view is the second argument; a missing view resolves to nothing.
        assertEquals(listOf(), references("routes/web.php", "/about"))
        // A view name with no file still gets one reference, which resolves to null.
        assertNull(references("routes/web.php", "pages.about").single().resolve())
        // Only the count is checked here, not what the reference resolves to.
        assertEquals(1, references("routes/web.php", "pages.legal").size)
        val variants = references(controller, "profile").single().variants.map { (it as LookupElement).lookupString }
        // The completion variants include every fixture view name.
        assertTrue(variants.containsAll(views))
        // A path string in app/Support/Assets.php gets no references.
        assertEquals(listOf(), references("app/Support/Assets.php", "resources/css/app.css"))
    }
}
