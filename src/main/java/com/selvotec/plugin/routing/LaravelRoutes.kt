package com.selvotec.plugin.routing

import com.intellij.psi.PsiElement
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.PsiModificationTracker
import com.intellij.util.indexing.ID
import com.selvotec.plugin.common.psi.PsiElementCache
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.routing.names.RouteNamesVisitor

/** A route's URI with the prefixes of its groups. */
class RouteUrl(val path: String) {
    /** The `{name}`, `{name?}` and `{name:field}` parts, in order. */
    fun getParameters(): List<RouteParameter> = PARAMETER.findAll(path).map { RouteParameter(it.groupValues[1]) }.toList()

    private companion object {
        // Captures only the name: `{post?}` and `{post:slug}` both give `post`, since `?` and `:`
        // end the `\w+` match.
        val PARAMETER = Regex("""\{(\w+)""")
    }
}

class RouteParameter(val name: String)

class Route(val url: RouteUrl)

/** A route name with its route and the element that gives the name (or its last part). */
class RouteNameDeclaration(val name: String, val route: Route, val element: PsiElement)

/**
 * The project's named routes, read from its route files. Not an index: a name joins the prefixes of
 * the groups around it, and a file that a group includes takes the prefixes of the including file,
 * which a per-file index cannot know.
 */
class LaravelRoutes(private val settings: LaravelIdeaSettings) {
    companion object {
        /** The ID route data would be indexed under; no index has it (see above), so a rebuild request drops nothing. */
        @JvmField
        val INDEX_KEY: ID<String, Void?> = ID.create("selvotec.routes")
    }

    /**
     * One list per project, rebuilt after any PSI change, because a name can depend on several
     * route files.
     */
    private val cache = PsiElementCache<List<RouteNameDeclaration>>("selvotec.routeNames")

    val routeNameDeclarations: List<RouteNameDeclaration>
        get() = cache.getCachedValue(settings.project) {
            // MODIFICATION_COUNT changes on every PSI edit, so an edit to any file, route file or
            // not, drops the list.
            CachedValueProvider.Result(RouteNamesVisitor(settings).visitRoutes(), PsiModificationTracker.MODIFICATION_COUNT)
        }

    /**
     * Several routes may share a name, so this can return more than one declaration. An unknown
     * name gives an empty list.
     */
    fun getRouteNameDeclarations(name: String): List<RouteNameDeclaration> = routeNameDeclarations.filter { it.name == name }
}
