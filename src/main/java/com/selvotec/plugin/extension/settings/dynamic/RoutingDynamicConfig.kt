package com.selvotec.plugin.extension.settings.dynamic

import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.helpers.findParentCall
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.extension.settings.dynamic.routing.RouteActionMethod
import com.selvotec.plugin.routing.resourceMethods.ResourceRouteMethod

/** What a route declaration sits in; [namespace] is its controllers' namespace, with its leading `\`. */
class RouteInfo(val namespace: String)

class RouteInfoWrapper(val routeInfo: RouteInfo?)

class RoutingDynamicConfig {
    /** The calls that register a route, by method name: the router's own, then those the packages add. */
    val routeActionMethods = mutableMapOf<String, RouteActionMethod>().apply {
        // These take the URI first and the action second. For `view` and `redirect` the second is
        // the view name or target.
        for (verb in listOf("get", "post", "put", "patch", "delete", "options", "any", "view", "redirect", "permanentRedirect")) {
            put(verb, RouteActionMethod(0, 1))
        }
        // `match(['get', 'post'], uri, action)` takes the verbs first.
        put("match", RouteActionMethod(1, 2))
        // A resource call takes the resource name, then the controller.
        ResourceRouteMethod.entries.forEach { put(it.methodName, RouteActionMethod(0, 1)) }
    }

    /**
     * The route groups around [context]'s call: the namespaces of the enclosing `group(…, closure)`
     * calls, given as `namespace('X')` before the call or as its `['namespace' => 'X']` argument,
     * outermost first; a namespace with a leading `\` starts anew. Null outside such groups.
     */
    fun getRouteInfoWrapper(context: CompletionContext): RouteInfoWrapper? {
        // The walk goes up from the reference, so groups come innermost first; groups whose
        // namespace is not a static string are dropped.
        val namespaces = generateSequence(context.referenceElement) { it.parent }
            .filter { it is Function && it.isClosure }
            .mapNotNull { PsiTreeUtil.getParentOfType(it, MethodReference::class.java)?.takeIf { call -> call.name == "group" } }
            .mapNotNull { group ->
                val array = group.getParameter(0) as? ArrayCreationExpression
                (array?.hashElements?.firstOrNull { it.key.getStaticStringValue() == "namespace" }?.value
                    ?: group.findParentCall { it.name == "namespace" }?.getParameter(0)).getStaticStringValue()
            }
            .toList().asReversed()
        // Null rather than an empty namespace, so callers can tell a call outside any group.
        if (namespaces.isEmpty()) return null
        // ["App\Http", "Admin"] gives "\App\Http\Admin"; ["App", "\Other"] gives "\Other".
        val namespace = namespaces.fold("") { outer, inner -> if (inner.startsWith("\\")) inner else outer + "\\" + inner }
        return RouteInfoWrapper(RouteInfo(namespace.getNormalizedNamespace()))
    }
}
