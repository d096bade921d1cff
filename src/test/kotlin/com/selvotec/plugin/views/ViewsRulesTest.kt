/*
 * Checks the project-view rules on the fixture project. Covered are mapping view names to files
 * and back with dot or slash delimiters, vendor overrides of namespaced views, and view references
 * found in PHP and Blade files. Also covered are the unused-views report with its ignore map, and
 * the dynamic config's Blade component roots and route-group namespaces. The tests read one
 * fixture project, its LaravelIdeaSettings and the projectViews module, all created per test
 * instance.
 */
package com.selvotec.plugin.views

import com.jetbrains.php.lang.psi.elements.ParameterList
import com.selvotec.plugin.common.completion.contexts.ParameterListCompletionContext
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.modules.views.models.ProjectViewInfo
import com.selvotec.plugin.extension.settings.modules.views.models.ProjectViewRoot
import com.selvotec.plugin.testing.openFixture
import com.selvotec.plugin.testing.psiFile
import com.selvotec.plugin.testing.stringLiteral
import com.selvotec.plugin.views.usages.ViewUsages
import com.selvotec.plugin.views.usages.unused.UnusedViews
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class ViewsRulesTest {
    private val project = openFixture()
    private val settings = LaravelIdeaSettings.getInstance(project)
    private val views = settings.moduleSystem.projectViews

    /**
     * Resolves a view name to its file and gives the project-relative path, or null when no file
     * matches.
     */
    private fun path(name: String) = views.getViewFile(name)?.let { settings.getInProjectPath(it) }

    @Test
    fun `view names map to files and back`() {
        assertEquals("resources/views/layouts/app.blade.php", path("layouts.app"))
        // A slash-separated name resolves to the same file even though names come back with the
        // default dot delimiter.
        assertEquals("resources/views/layouts/app.blade.php", path("layouts/app"))
        assertNull(path("layouts.missing"))
        assertEquals("layouts.app", views.getViewName(settings.getProjectFile("resources/views/layouts/app.blade.php")!!))
        // A root with an empty prefix over resources/views and a "/" delimiter. A path outside
        // that root gets no name.
        val slashes = ProjectViewInfo(listOf(ProjectViewRoot("", "resources/views")), delimiter = "/")
        assertEquals("layouts/app", slashes.getViewName("resources/views/layouts/app.blade.php"))
        assertNull(slashes.getViewName("app/Models/User.txt"))
        // Livewire views are filtered out of the list, and the namespaced view mail::message is
        // listed with the project's own views.
        assertEquals(
            listOf(
                "components.alert", "components.card.index", "components.forms.text-input", "components.modal",
                "dashboard", "layouts.app", "mail::message", "partials.nav", "profile", "welcome",
            ),
            views.getAllViews().filter { !it.startsWith("livewire.") }.sorted(),
        )
    }

    @Test
    fun `a vendor folder overrides a namespace's views`() {
        // For the mail namespace, the file under resources/views/vendor/mail is the one used, and
        // the name is derived back from that path.
        assertEquals("resources/views/vendor/mail/message.blade.php", path("mail::message"))
        assertEquals("mail::message", views.getViewName("resources/views/vendor/mail/message.blade.php"))
    }

    @Test
    fun `views used in PHP and Blade files`() {
        // Usages come in source order and include names with no file (pages.about, pages.legal).
        // getAllViewsUsedInFile keeps only names that resolve, so partials.account drops out.
        assertEquals(listOf("welcome", "pages.about", "pages.legal"), ViewUsages.getAllViewUsagesInFile(project.psiFile("routes/web.php")))
        val layout = project.psiFile("resources/views/layouts/app.blade.php")
        assertEquals(listOf("partials.nav", "partials.account"), ViewUsages.getAllViewUsagesInFile(layout))
        assertEquals(listOf("resources/views/partials/nav.blade.php"), views.getAllViewsUsedInFile(layout).map { settings.getInProjectPath(it)!! })
    }

    @Test
    fun `unused views leave out namespaced, component and ignored views`() {
        // Only dashboard and layouts.app are reported: namespaced and component views are left
        // out. Ignoring both empties the report, and clearing the map afterwards restores the
        // default state.
        assertEquals(setOf("dashboard", "layouts.app"), UnusedViews.getUnusedViews(settings).keys)
        settings.state.ignoreUnusedViews["dashboard"] = true
        settings.state.ignoreUnusedViews["layouts.app"] = true
        assertEquals(emptySet(), UnusedViews.getUnusedViews(settings).keys)
        settings.state.ignoreUnusedViews.clear()
    }

    @Test
    fun `the dynamic config has the default component root and the route groups' namespaces`() {
        val config = settings.dynamicConfig
        // Folders with an index view are components of the folder's name.
        assertEquals(listOf("alert", "card", "forms.text-input", "modal"), config.bladeComponentRoots.single().getAllViews(settings).map { it.name }.sorted())
        // Component classes are expected under the \App\View\Components namespace.
        assertEquals("\\App\\View\\Components", config.bladeComponentPhpNamespaces.single().namespace)
        // Route groups give their namespaces, outermost first.
        val view = project.psiFile("routes/web.php").stringLiteral("pages.about")
        // Builds the context from the literal's argument list, as completion would. The route info
        // comes from the route groups around that call, and their namespaces join into
        // \Admin\Reports.
        val context = ParameterListCompletionContext.create(view.parent as ParameterList, view)
        assertEquals("\\Admin\\Reports", config.routing.getRouteInfoWrapper(context)?.routeInfo?.namespace)
    }
}
