/*
 * Checks route rules against the fixture's route files and UserController. Route names are built
 * from groups, included files and resources, and resource actions are completed. Route parameters
 * are offered, action strings are resolved, and middleware names are found in the kernel. where
 * formats any target as its file name plus the first line of its text. That gives each resolution
 * a short, comparable string.
 */
package com.selvotec.plugin.routing

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.routing.completions.NamedRouteArgumentsCompletion
import com.selvotec.plugin.testing.lookupStrings
import com.selvotec.plugin.testing.openFixture
import com.selvotec.plugin.testing.psiFile
import com.selvotec.plugin.testing.stringLiteral
import kotlin.test.Test
import kotlin.test.assertEquals

class RoutingRulesTest {
    private val project = openFixture()
    private val web = project.psiFile("routes/web.php")
    private val api = project.psiFile("routes/api.php")
    private val users = project.psiFile("app/Http/Controllers/UserController.php")

    /**
     * A null target stays null, so unresolved references show as null in the lists.
     */
    private fun where(element: PsiElement?) = element?.let { "${it.containingFile.name}:${it.text.substringBefore('\n')}" }

    private fun references(file: PsiFile, contents: String) =
        StringInParameterListCompletion.getReferences(RoutesCompletion.references, file.stringLiteral(contents)).map { where(it.resolve()) }

    @Test
    fun `route names join group prefixes, follow included files and name resources' actions`() {
        // associate keeps the last path when a name is declared twice.
        val routes = LaravelIdeaSettings.getInstance(project).routes.routeNameDeclarations.associate { it.name to it.route.url.path }
        // Paths carry no leading slash, home maps to an empty path, and an optional parameter
        // keeps its question mark.
        assertEquals(mapOf(
            "home" to "", "posts.index" to "posts", "users.show" to "users/{user}/posts/{post?}",
            "admin.photos.index" to "admin/photos", "admin.photos.show" to "admin/photos/{photo}", "admin.stats" to "admin/stats",
            "teams.show" to "teams/{team}", "comments.list" to "photos/{photo}/comments",
            "photos.comments.store" to "photos/{photo}/comments", "photos.comments.show" to "photos/{photo}/comments/{comment}",
            "photos.comments.update" to "photos/{photo}/comments/{comment}",
        ), routes.filterKeys { !it.startsWith("profile.") })
        // A creatable singleton has every action, and no item parameter.
        assertEquals(mapOf("profile.create" to "profile/create", "profile.store" to "profile", "profile.show" to "profile",
            "profile.edit" to "profile/edit", "profile.update" to "profile", "profile.destroy" to "profile"),
            routes.filterKeys { it.startsWith("profile.") })
        // Names offered while declaring one on a resource: one per action.
        assertEquals(listOf("photos.comments.index", "photos.comments.store", "photos.comments.show", "photos.comments.update", "photos.comments.destroy"),
            RouteNameCompletion.nameMethodCompletion.lookupStrings(api.stringLiteral("comments.list")))
    }

    @Test
    fun `an API resource offers its actions but those listed, URL parameters go to a parameters argument in any position`() {
        // All five API actions are offered at this literal, in a fixed order.
        assertEquals(listOf("index", "store", "show", "update", "destroy"), RoutesCompletion.completion.lookupStrings(api.stringLiteral("destroy")))
        // The last literal u in the controller is a parameters argument; its offered names match
        // users.show's path parameters.
        val link = PsiTreeUtil.findChildrenOfType(users, StringLiteralExpression::class.java).last { it.contents == "u" }
        assertEquals(listOf("user", "post"), NamedRouteArgumentsCompletion.completion.lookupStrings(link))
        // A plain text literal in the same file gets no parameter names.
        assertEquals(listOf(), NamedRouteArgumentsCompletion.completion.lookupStrings(users.stringLiteral("Open")))
    }

    @Test
    fun `actions resolve class and method, complete on a class array, and middleware names come from the kernel`() {
        // One string yields two references: the part before @ resolves to the class, the part
        // after it to the method.
        assertEquals(listOf("UserController.php:class UserController extends Controller implements HasMiddleware", "UserController.php:public function index()"),
            references(web, "UserController@index"))
        // The empty prefix means these are all the names offered at this literal, not only those
        // starting with ind.
        assertEquals(listOf("middleware", "index", "show"), RoutesCompletion.completion.lookupStrings(users.stringLiteral("ind")))
        val verified = users.stringLiteral("verified")
        // Goto runs from the literal's first child with offset 0 and lands on the quoted name in
        // Kernel.php.
        assertEquals(listOf("Kernel.php:'verified'"), RoutingMiddlewareCompletionProvider().getGotoDeclarationTargets(verified.firstChild, 0)?.map(::where))
    }
}
