package com.selvotec.plugin.routing

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.PrefixMatcher
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.completion.providers.StandardStringParameterCompletionProvider
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.routing.completions.NamedRouteArgumentsCompletion
import com.selvotec.plugin.testing.openFixture
import com.selvotec.plugin.testing.psiFile
import com.selvotec.plugin.testing.stringLiteral
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class RoutingRulesTest {
    private val project = openFixture()
    private val web = project.psiFile("routes/web.php")
    private val api = project.psiFile("routes/api.php")
    private val users = project.psiFile("app/Http/Controllers/UserController.php")

    private fun completed(table: StringInParameterListCompletion<out Any?>, literal: StringLiteralExpression): List<String> {
        val names = mutableListOf<String>()
        StringInParameterListCompletion.complete(table, literal, CompletionResultSet(PrefixMatcher("")) { names.add(it.lookupString) })
        return names
    }

    @Suppress("UNCHECKED_CAST")
    private fun goto(table: StringInParameterListCompletion<out Any?>, literal: StringLiteralExpression) =
        StandardStringParameterCompletionProvider(table as StringInParameterListCompletion<StringCompletion>)
            .getGotoDeclarationTargets(literal.firstChild, literal.textRange.startOffset + 1)?.map(::where)

    private fun where(element: PsiElement?) = element?.let { "${it.containingFile.name}:${it.text.substringBefore('\n')}" }

    private fun references(file: PsiFile, contents: String) =
        StringInParameterListCompletion.getReferences(RoutesCompletion.references, file.stringLiteral(contents)).map { where(it.resolve()) }

    @Test
    fun `route names join group prefixes, follow included files and name resources' actions`() {
        val routes = LaravelIdeaSettings.getInstance(project).routes.routeNameDeclarations.associate { it.name to it.route.url.path }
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
        assertEquals(routes.keys, completed(RouteNameCompletion.completion, users.stringLiteral("users.show")).toSet())
        assertEquals(listOf("web.php:'stats'"), goto(RouteNameCompletion.completion, users.stringLiteral("admin.stats")))
        // Names offered while declaring one: from the URI and the action, or one per resource action.
        assertEquals(listOf("users.posts", "users.posts.show"), completed(RouteNameCompletion.nameMethodCompletion, web.stringLiteral("users.show")))
        assertEquals(listOf("photos.comments.index", "photos.comments.store", "photos.comments.show", "photos.comments.update", "photos.comments.destroy"),
            completed(RouteNameCompletion.nameMethodCompletion, api.stringLiteral("comments.list")))
    }

    @Test
    fun `resource actions are offered without those listed, and go to the controller`() {
        val shown = PsiTreeUtil.findChildrenOfType(web, StringLiteralExpression::class.java).last { it.contents == "show" }
        assertEquals(listOf("create", "store", "show", "edit", "update", "destroy"), completed(RoutesCompletion.completion, shown))
        assertEquals(listOf("index", "store", "show", "update", "destroy"), completed(RoutesCompletion.completion, api.stringLiteral("destroy")))
        assertEquals(listOf("PhotoController.php:public function index()"), goto(RoutesCompletion.completion, web.stringLiteral("index")))
    }

    @Test
    fun `URL parameters of the named route are offered as keys of its parameters argument`() {
        assertEquals(listOf("user"), completed(NamedRouteArgumentsCompletion.completion, users.stringLiteral("u")))
        val link = PsiTreeUtil.findChildrenOfType(users, StringLiteralExpression::class.java).last { it.contents == "u" }
        assertEquals(listOf("user", "post"), completed(NamedRouteArgumentsCompletion.completion, link))
        assertEquals(listOf(), completed(NamedRouteArgumentsCompletion.completion, users.stringLiteral("Open")))
    }

    @Test
    fun `actions are offered and resolved as Controller@method strings and as arrays`() {
        val actions = completed(RoutesCompletion.completion, users.stringLiteral("UserController@show"))
        assertTrue(actions.containsAll(listOf("UserController@middleware", "UserController@index", "UserController@show", "Admin\\PhotoController@index")))
        assertEquals(listOf("UserController.php:public function show(\$user, \$post = null)"), goto(RoutesCompletion.completion, users.stringLiteral("UserController@show")))
        assertEquals(listOf("UserController.php:class UserController extends Controller implements HasMiddleware", "UserController.php:public function index()"),
            references(web, "UserController@index"))
        assertEquals(listOf("UserController.php:public function show(\$user, \$post = null)"), references(web, "show"))
        assertEquals(listOf("middleware", "index", "show"), completed(RoutesCompletion.completion, users.stringLiteral("ind")))
    }

    @Test
    fun `middleware names come from the kernel and bootstrap, namespaces from the controllers`() {
        val role = web.stringLiteral("role")
        assertEquals(listOf("verified", "role"), completed(RoutesCompletion.completion, role))
        assertEquals(listOf("app.php:'role'"), goto(RoutesCompletion.completion, role))
        val verified = users.stringLiteral("verified")
        assertEquals(listOf("Kernel.php:'verified'"), RoutingMiddlewareCompletionProvider().getGotoDeclarationTargets(verified.firstChild, 0)?.map(::where))
        assertEquals(listOf("UserController.php:public function show(\$user, \$post = null)"), references(users, "show"))
        assertEquals(listOf("Admin"), completed(RoutesCompletion.completion, web.stringLiteral("Admin")))
    }
}
