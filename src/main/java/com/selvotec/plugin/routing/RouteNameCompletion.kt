/*
 * Defines where existing route names are completed and where new route names are being declared,
 * as conditions over function calls, method calls, static calls and attribute construction.
 * routeNameCondition builds one OR-ed condition for a given argument index. completion reuses that
 * condition at index 1 and adds request and route-facade checks, all leading to
 * RouteNamesCompletion. nameMethodCompletion serves the places that give a route its name, relying
 * on the facade and action conditions held by RoutesCompletion.
 */
package com.selvotec.plugin.routing

import com.selvotec.plugin.common.conditions.string.InCondition
import com.selvotec.plugin.common.conditions.string.TrueCondition
import com.selvotec.plugin.common.psi.method.completions.ArrayKeyValueCompletionPair
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.conditions.conditionAll
import com.selvotec.plugin.common.psi.method.conditions.conditionAny
import com.selvotec.plugin.common.psi.method.conditions.functionParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.MethodCondition
import com.selvotec.plugin.common.psi.method.conditions.MethodNameCondition
import com.selvotec.plugin.common.psi.method.conditions.RecursiveFacadeClassNameCondition
import com.selvotec.plugin.common.psi.method.conditions.ResolvedClassFqnCondition
import com.selvotec.plugin.common.psi.method.conditions.ResolvedClassNameCondition
import com.selvotec.plugin.common.psi.method.conditions.StaticClassFqnCondition
import com.selvotec.plugin.common.psi.method.conditions.StaticClassNameCondition
import com.selvotec.plugin.common.psi.method.conditions.newClass.NewClassFqnCondition
import com.selvotec.plugin.routing.completions.RouteNameMethodCompletion
import com.selvotec.plugin.routing.completions.RouteNamesCompletion
import com.lorlalin.plugin_pack.linkedListOf

/**
 * Stateless holder. routeNameCondition builds a fresh condition tree on each call, while the two
 * completion tables are built once, on first access.
 */
object RouteNameCompletion {
    /**
     * Returns a condition that holds when any branch matches at the given argument index. routeIs,
     * route, linkRoute, named, visitRoute and fromRoute as methods also require a matching
     * receiver class. For example, a route method on a class other than UrlGenerator, Redirector,
     * HtmlBuilder, Uri or the Redirect and URL facades does not match, whereas a plain route()
     * function call does.
     */
    fun routeNameCondition(index: Int): MethodCondition {
        // The assertRedirectToRoute, redirectRoute and redirectToRoute branches check only the
        // method name, so any class with such a method gets route names. The final branch covers
        // the argument at index of a new RedirectToRoute attribute instance.
        return conditionAny(
            functionParameterCondition(
                index, "route", "linkRoute", "link_to_route", "to_route",
            ),
            methodParameterCondition(index, "assertRedirectToRoute"),
            conditionAll(
                methodParameterCondition(
                    index, "routeIs", "route", "linkRoute", "signedRoute", "temporarySignedRoute",
                ),
                conditionAny(
                    ResolvedClassNameCondition("UrlGenerator", "Redirector", "HtmlBuilder"),
                    StaticClassFqnCondition("\\Illuminate\\Support\\Uri"),
                    RecursiveFacadeClassNameCondition.createByFacadeName("Redirect", "URL")
                )
            ),
            conditionAll(
                methodParameterCondition(index, "named"),
                ResolvedClassFqnCondition("\\Illuminate\\Routing\\Route")
            ),
            conditionAll(
                methodParameterCondition(index, "visitRoute", "waitForRoute", "assertRouteIs"),
                ResolvedClassNameCondition(
                    "Browser", "InteractsWithPages", "WaitsForElements", "MakesUrlAssertions"
                )
            ),
            conditionAll(
                methodParameterCondition(index, "fromRoute"),
                conditionAny(
                    StaticClassNameCondition("RequestBroker", "TestCase"),
                    ResolvedClassNameCondition("MakesHttpRequests")
                )
            ),
            methodParameterCondition(index, "redirectRoute", "redirectToRoute"),
            NewClassFqnCondition.createWithParameter(
                index, "Illuminate\\Foundation\\Http\\Attributes\\RedirectToRoute"
            )
        )
    }

    /**
     * Both pairs lead to the same RouteNamesCompletion instance. The second pair covers routeIs on
     * a Request and has, is and currentRouteNamed on the route facade, and gives no parameter
     * index, unlike routeNameCondition(1).
     */
    val completion =
        StringInParameterListCompletion(
            linkedListOf(
                CompletionPair(
                    condition = routeNameCondition(1),
                    completion = RouteNamesCompletion.INSTANCE
                ),
                CompletionPair(
                    condition = conditionAny(
                        conditionAll(
                            MethodNameCondition("routeIs"),
                            ResolvedClassNameCondition("Request")
                        ),
                        conditionAll(
                            MethodNameCondition("has", "is", "currentRouteNamed"),
                            RoutesCompletion.routeFacadeCondition
                        ),
                    ),
                    completion = RouteNamesCompletion.INSTANCE
                )
            )
        )

    /**
     * Covers places where a route name is being given rather than referenced: the index-1 argument
     * of name on the route facade, and the value under an as or name key in an array the route
     * action condition accepts. It also covers the value under any key inside the first argument
     * of names on the route facade, since TrueCondition accepts every key.
     */
    val nameMethodCompletion = StringInParameterListCompletion(
        linkedListOf(
            CompletionPair(
                condition = conditionAll(
                    methodParameterCondition(1, "name"),
                    RoutesCompletion.routeFacadeCondition,
                ),
                completion = RouteNameMethodCompletion.INSTANCE
            )
        ),
        arrayValueWithKeyCompletions = linkedListOf(
            ArrayKeyValueCompletionPair(
                arrayKeyCondition = InCondition("as", "name"),
                completionPair = CompletionPair(
                    condition = RoutesCompletion.routeActionMethodCondition,
                    completion = RouteNameMethodCompletion.INSTANCE
                )
            ),
            ArrayKeyValueCompletionPair(
                arrayKeyCondition = TrueCondition.INSTANCE,
                completionPair = CompletionPair(
                    condition = conditionAll(
                        methodParameterCondition(1, "names"),
                        RoutesCompletion.routeFacadeCondition
                    ),
                    completion = RouteNameMethodCompletion.INSTANCE
                )
            )
        )
    )
}
