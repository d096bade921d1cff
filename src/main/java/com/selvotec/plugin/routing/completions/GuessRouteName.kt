package com.selvotec.plugin.routing.completions

import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.extension.settings.dynamic.routing.RouteActionMethod
import com.selvotec.plugin.common.helpers.arrayValues
import com.selvotec.plugin.routing.names.RouteNamesVisitor

/**
 * Names for the route that [method] registers, from its URI's fixed segments (`posts/{post}/edit`
 * gives `posts.edit`) and the controller method of its action (`posts.show`); for a resource, one
 * per action it registers. Group prefixes are left out, as a route's own name does.
 */
class GuessRouteName(private val method: MethodReference, private val routeActionMethod: RouteActionMethod) {
    fun complete(): Iterable<String> {
        // A non-static URI gives no guesses.
        val uri = method.getParameter(routeActionMethod.uriIndex).getStaticStringValue() ?: return emptyList()
        // Dots split too. `posts/{post}/edit` gives `posts.edit`, and `{post}` is dropped.
        val stem = uri.split('/', '.').filter { it.isNotEmpty() && !it.startsWith("{") }.joinToString(".")
        val actions = RouteNamesVisitor.getResourceRouteMethodByName(method.name)?.getPossibleMethodNames(method)
            ?: return listOfNotNull(stem, actionMethodName()?.let { listOf(stem, it).filter(String::isNotEmpty).joinToString(".") })
                .filter { it.isNotEmpty() }.distinct()
        // Stem `photos` gives `photos.index`, `photos.store` and so on, one per action.
        return actions.map { "$stem.$it" }
    }

    /** `show` of `'PostController@show'` or `[PostController::class, 'show']`. */
    private fun actionMethodName(): String? {
        val action = method.getParameter(routeActionMethod.actionIndex)
        // A string with no `@` gives null, not the whole string.
        action.getStaticStringValue()?.let { return it.substringAfter('@', "").ifEmpty { null } }
        // The method is the second array item.
        return (action as? ArrayCreationExpression)?.arrayValues()?.getOrNull(1).getStaticStringValue()
    }
}
