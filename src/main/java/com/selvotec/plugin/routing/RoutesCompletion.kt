/*
 * Declares the tables that drive string completion and references inside Laravel routing calls
 * written in PHP. Small MethodCondition values describe a call by facade or resolved class name,
 * by method or function name, and by argument position. conditionAny and conditionAll combine them
 * into larger conditions that several tables reuse. Each table is a
 * StringInParameterListCompletion whose positional arguments are lists of CompletionPair or
 * ArrayKeyValueCompletionPair entries, each pairing a condition with the provider it selects. The
 * object holds only vals built once at initialization, so each condition must be declared above
 * any table that reads it.
 */
package com.selvotec.plugin.routing

import com.selvotec.plugin.blade.livewire.LivewireComponentCompletion
import com.selvotec.plugin.common.completions.StaticStringsCompletion
import com.selvotec.plugin.common.conditions.string.InCondition
import com.selvotec.plugin.common.conditions.string.TrueCondition
import com.selvotec.plugin.common.duplicates.ArrayKeysDuplicateFinder
import com.selvotec.plugin.common.duplicates.ArrayValuesDuplicateFinder
import com.selvotec.plugin.common.duplicates.EmptyDuplicateFinder
import com.selvotec.plugin.common.duplicates.ParameterListDuplicateFinder
import com.selvotec.plugin.common.lookups.ArrayKeyLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.ArrayKeyValueCompletionPair
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.completions.StringReferences
import com.selvotec.plugin.common.psi.method.conditions.FacadeNameCondition
import com.selvotec.plugin.common.psi.method.conditions.MethodCondition
import com.selvotec.plugin.common.psi.method.conditions.MethodNameCondition
import com.selvotec.plugin.common.psi.method.conditions.ParameterConditionWithNames
import com.selvotec.plugin.common.psi.method.conditions.RecursiveFacadeClassNameCondition
import com.selvotec.plugin.common.psi.method.conditions.ResolvedClassNameCondition
import com.selvotec.plugin.common.psi.method.conditions.StaticClassFqnCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAll
import com.selvotec.plugin.common.psi.method.conditions.conditionAny
import com.selvotec.plugin.common.psi.method.conditions.functionParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.newClass.NewClassFqnCondition
import com.selvotec.plugin.routing.completions.ActionMethodCompletion
import com.selvotec.plugin.routing.completions.CurrentControllerActionReferences
import com.selvotec.plugin.routing.completions.MiddlewareCompletion
import com.selvotec.plugin.routing.completions.NamespaceCompletion
import com.selvotec.plugin.routing.completions.ResourceCallParameterCompletion
import com.selvotec.plugin.routing.completions.ResourceMethodNameCompletion
import com.selvotec.plugin.routing.completions.RouteGetParameterCompletion
import com.selvotec.plugin.routing.completions.RouteGroupParameterCompletion
import com.selvotec.plugin.routing.completions.RoutingActionReferences
import com.selvotec.plugin.routing.completions.RoutingArrayedActionCompletion
import com.selvotec.plugin.routing.completions.RoutingArrayedActionReferences
import com.selvotec.plugin.routing.completions.RoutingControllerReferences
import com.lorlalin.plugin_pack.linkedListOf

/**
 * A singleton with four public members: routeFacadeCondition, routeActionMethodCondition,
 * completion and references. The private conditions exist only to build them.
 */
object RoutesCompletion {
    /**
     * Matches calls on the Route facade, found through RecursiveFacadeClassNameCondition, or on a
     * resolved class named Router, RouteRegistrar or Route. Many conditions below AND this one
     * with a method name. Without it, a method such as get, name or only on an unrelated class
     * would also be treated as a route call.
     */
    val routeFacadeCondition: MethodCondition = conditionAny(
        RecursiveFacadeClassNameCondition.createByFacadeName("Route"),
        ResolvedClassNameCondition("Router", "RouteRegistrar", "Route")
    )
    /**
     * Selects argument 3 of resource, apiResource, singleton and apiSingleton on a route receiver.
     * This is the options array in Route::resource('photos', PhotoController::class, [...]). The
     * tables reuse it for the array itself and for the values of its only, except, names and
     * excluded_middleware keys.
     */
    private val resourceMethodParametersCondition: MethodCondition = conditionAll(
        methodParameterCondition(3, "resource", "apiResource", "singleton", "apiSingleton"),
        routeFacadeCondition
    )
    /**
     * Selects argument 1 of group, which is the attributes array in Route::group([...], function
     * () {...}). Later tables complete values under its namespace and excluded_middleware keys.
     */
    private val groupParametersCondition: MethodCondition = conditionAll(
        methodParameterCondition(1, "group"),
        routeFacadeCondition
    )
    /**
     * The number is the argument position, counted from 1 as the inline calls show. For get the
     * controller is argument 2, for match it is argument 3, after the verb array and the URI, and
     * for fallback it is argument 1. The list holds only positions and names; the receiver check
     * is added in routeActionMethodCondition.
     */
    private val routeActionMethodNameCondition: MethodCondition = conditionAny(
        methodParameterCondition(2, "get", "post", "put", "patch", "delete", "options", "any"), // $router->get($route, $controller, $name = '')
        methodParameterCondition(3, "match", "addRoute"), // $router->match(['get', 'post'], '/foo', 'bar');
        methodParameterCondition(1, "uses", "fallback") // $router->fallback($controller)
    )
    /**
     * Requires both a matching name and position from the list above and a route receiver. So
     * $cache->get('a', 'b') on another class is not taken as a route action. The tables use it for
     * action completion, for completion of the route parameter array, and for action references.
     */
    val routeActionMethodCondition: MethodCondition = conditionAll(
        routeActionMethodNameCondition,
        routeFacadeCondition
    )
    /**
     * Finds the controller action argument of URL generation and redirects, always at argument 1.
     * It covers the global action and link_to_action functions, and action or linkAction on the
     * Redirect or URL facades or on the listed resolved classes. It also covers redirectToAction,
     * but only on ResponseFactory, so a redirectToAction call on another class is ignored.
     */
    private val actionFunctionCondition: MethodCondition = conditionAny(
        functionParameterCondition(1, "action", "link_to_action"),
        conditionAll(
            methodParameterCondition(1, "action", "linkAction"), // {{ Blade::render(\Illuminate\Support\Facades\URL::action('foo.bar')); }}
            conditionAny(
                FacadeNameCondition("Redirect"),
                FacadeNameCondition("URL"),
                ResolvedClassNameCondition("UrlGenerator", "Redirector", "HtmlBuilder", "Request")
            )
        ),
        conditionAll(
            methodParameterCondition(1, "redirectToAction"), // return response()->redirectToAction(...);
            ResolvedClassNameCondition("ResponseFactory")
        )
    )

    /**
     * Matches the options array of Route::auth([...]) and of Auth::routes([...]); both branches
     * check argument 1. The tables below offer login, logout, register, reset, confirm and verify
     * as array keys for it, with ArrayKeysDuplicateFinder.
     */
    private val authRoutesCondition: MethodCondition = conditionAny(
        conditionAll(
            routeFacadeCondition,
            methodParameterCondition(1, "auth")
        ),
        conditionAll(
            RecursiveFacadeClassNameCondition.createByFacadeName("Auth"),
            methodParameterCondition(1, "routes")
        )
    )

    /**
     * Covers the global middleware function and constructor argument 1 of either Middleware class,
     * as in new Middleware('auth', only: [...]). The first completion list gives it
     * MiddlewareCompletion.INSTANCE, and the second gives it INSTANCE_FOR_ARRAYS. So both a plain
     * string and an array of strings in that position get middleware names.
     */
    private val middlewareArrayCondition: MethodCondition = conditionAny(
        functionParameterCondition(1, "middleware"),
        NewClassFqnCondition.createWithParameter(
            1,
            "\\Illuminate\\Routing\\Controllers\\Middleware",
            "\\Illuminate\\Routing\\Attributes\\Controllers\\Middleware"
        )
    )

    /**
     * Targets only and except arguments that list actions of the current controller. The positions
     * differ per constructor: 2 or 3 for either Middleware class and 3 or 4 for Authorize.
     * ParameterConditionWithNames receives both the positions and the labels only and except,
     * since PHP callers may pass these by position or by name. The third branch covers the static
     * Middleware only(...) and except(...) form at argument 1.
     */
    private val currentControllerActionsCondition: MethodCondition = conditionAny(
        conditionAll(
            NewClassFqnCondition(
                "\\Illuminate\\Routing\\Controllers\\Middleware",
                "\\Illuminate\\Routing\\Attributes\\Controllers\\Middleware"
            ),
            ParameterConditionWithNames(setOf(2, 3), setOf("only", "except"))
        ),
        conditionAll(
            NewClassFqnCondition("\\Illuminate\\Routing\\Attributes\\Controllers\\Authorize"),
            ParameterConditionWithNames(setOf(3, 4), setOf("only", "except"))
        ),
        conditionAll(
            methodParameterCondition(1, "only", "except"),
            StaticClassFqnCondition("\\Illuminate\\Routing\\Controllers\\Middleware")
        )
    )

    /**
     * A single condition can map to different providers depending on the list it sits in.
     * actionFunctionCondition gets ActionMethodCompletion in the first list and
     * RoutingArrayedActionCompletion(false) in the second. Resource and group options get
     * ResourceCallParameterCompletion and RouteGroupParameterCompletion with false in the second
     * list and true in the third. The fourth slot is null. In the last two lists, InCondition
     * names the array key whose value is completed. match offers get, post, put, patch, delete and
     * options as array values. Entries for names, except and only use key, value or parameter-list
     * duplicate finders to suit each slot.
     */
    val completion: StringInParameterListCompletion<StringCompletion> = StringInParameterListCompletion(
        linkedListOf(
            CompletionPair(actionFunctionCondition, ActionMethodCompletion()),
            CompletionPair(
                conditionAny(
                    conditionAll(
                        MethodNameCondition("middleware", "skipMiddleware", "withoutMiddleware"),
                        routeFacadeCondition
                    ),
                    conditionAll(
                        MethodNameCondition("middleware"),
                        ResolvedClassNameCondition("Controller")
                    )
                ), MiddlewareCompletion(ParameterListDuplicateFinder.INSTANCE)
            ),
            CompletionPair(middlewareArrayCondition, MiddlewareCompletion.INSTANCE),
            CompletionPair(
                conditionAll(
                    MethodNameCondition("namespace"),
                    routeFacadeCondition
                ), NamespaceCompletion()
            ),
            CompletionPair(
                conditionAll(
                    MethodNameCondition("except", "only"),
                    routeFacadeCondition
                ),
                ResourceMethodNameCompletion(ParameterListDuplicateFinder.INSTANCE)
            ),
            CompletionPair(
                conditionAll(
                    methodParameterCondition(1, "name"),
                    routeFacadeCondition
                ),
                ResourceMethodNameCompletion(EmptyDuplicateFinder.INSTANCE)
            ),
            CompletionPair(
                conditionAll(
                    methodParameterCondition(2, "livewire"),
                    routeFacadeCondition
                ),
                LivewireComponentCompletion()
            ),
            CompletionPair(
                conditionAll(
                    methodParameterCondition(2, "route"),
                    StaticClassFqnCondition("\\Livewire\\Volt\\Volt")
                ),
                LivewireComponentCompletion()
            )
        ), linkedListOf(
            CompletionPair(resourceMethodParametersCondition, ResourceCallParameterCompletion(false)),
            CompletionPair(groupParametersCondition, RouteGroupParameterCompletion(false)),
            CompletionPair(
                conditionAll(
                    methodParameterCondition(1, "middleware", "skipMiddleware", "withoutMiddleware"),
                    conditionAny(
                        routeFacadeCondition,
                        ResolvedClassNameCondition("Controller")
                    )
                ), MiddlewareCompletion.INSTANCE
            ),
            CompletionPair(middlewareArrayCondition, MiddlewareCompletion.INSTANCE_FOR_ARRAYS),
            CompletionPair(
                conditionAll(
                    methodParameterCondition(1, "match"),
                    routeFacadeCondition
                ),
                StaticStringsCompletion(
                    listOf("get", "post", "put", "patch", "delete", "options"), ArrayValuesDuplicateFinder.INSTANCE
                )
            ),
            CompletionPair(routeActionMethodCondition, RoutingArrayedActionCompletion(true)),
            CompletionPair(actionFunctionCondition, RoutingArrayedActionCompletion(false)),
            CompletionPair(
                conditionAll(
                    methodParameterCondition(1, "except", "only"),
                    routeFacadeCondition
                ),
                ResourceMethodNameCompletion(ArrayValuesDuplicateFinder.INSTANCE)
            ),
            CompletionPair(
                conditionAll(
                    methodParameterCondition(1, "names"),
                    routeFacadeCondition
                ),
                ResourceMethodNameCompletion(ArrayKeysDuplicateFinder.INSTANCE, ArrayKeyLookupElementFactory.INSTANCE)
            ),
            CompletionPair(
                authRoutesCondition,
                StaticStringsCompletion(
                    listOf("login", "logout", "register", "reset", "confirm", "verify"
                    ), ArrayKeysDuplicateFinder.INSTANCE, ArrayKeyLookupElementFactory.INSTANCE
                )
            )
        ), linkedListOf(
            CompletionPair(resourceMethodParametersCondition, ResourceCallParameterCompletion(true)),
            CompletionPair(groupParametersCondition, RouteGroupParameterCompletion(true)),
            CompletionPair(routeActionMethodCondition, RouteGetParameterCompletion(true)),
            CompletionPair(
                conditionAll(
                    methodParameterCondition(1, "names"),
                    routeFacadeCondition
                ),
                ResourceMethodNameCompletion(ArrayKeysDuplicateFinder.INSTANCE)
            ),
            CompletionPair(
                authRoutesCondition,
                StaticStringsCompletion(
                    listOf("login", "logout", "register", "reset", "confirm", "verify"
                    ), ArrayKeysDuplicateFinder.INSTANCE
                )
            )
        ), null, linkedListOf(
            ArrayKeyValueCompletionPair(
                InCondition("only", "except"),
                CompletionPair(
                    resourceMethodParametersCondition,
                    ResourceMethodNameCompletion(ArrayValuesDuplicateFinder.INSTANCE)
                )
            ),
            ArrayKeyValueCompletionPair(
                InCondition("excluded_middleware"),
                CompletionPair(
                    conditionAny(
                        resourceMethodParametersCondition,
                        groupParametersCondition,
                        routeActionMethodCondition
                    ), MiddlewareCompletion.INSTANCE_FOR_ARRAYS
                )
            ),
            ArrayKeyValueCompletionPair(
                InCondition("namespace"),
                CompletionPair(groupParametersCondition, NamespaceCompletion())
            )
        ), linkedListOf(
            ArrayKeyValueCompletionPair(
                InCondition("only", "except"),
                CompletionPair(
                    resourceMethodParametersCondition,
                    ResourceMethodNameCompletion(ArrayValuesDuplicateFinder.INSTANCE)
                )
            ),
            ArrayKeyValueCompletionPair(
                InCondition("names"),
                CompletionPair(
                    resourceMethodParametersCondition,
                    ResourceMethodNameCompletion(ArrayKeysDuplicateFinder.INSTANCE)
                )
            ),
            ArrayKeyValueCompletionPair(
                InCondition("excluded_middleware"),
                CompletionPair(
                    conditionAny(
                        groupParametersCondition,
                        routeActionMethodCondition,
                        resourceMethodParametersCondition
                    ), MiddlewareCompletion.INSTANCE_FOR_ARRAYS
                )
            )
        )
    )

    /**
     * Has the same layout as completion but passes five arguments, with the third and fourth null.
     * Action strings on route methods and URL helpers resolve as actions, and the following
     * resolve as controllers: argument 1 of controller, and argument 2 of resource, apiResource,
     * controller, singleton and apiSingleton. only and except resolve to current-controller
     * actions. In the last list, values under uses or controller resolve as actions. TrueCondition
     * accepts every key, so each value in arrays passed to controllers, resources or apiResources
     * resolves as a controller.
     */
    val references: StringInParameterListCompletion<StringReferences> = StringInParameterListCompletion(
        linkedListOf(
            CompletionPair(routeActionMethodCondition, RoutingActionReferences()),
            CompletionPair(
                conditionAll(
                    conditionAny(
                        methodParameterCondition(1, "controller"),
                        methodParameterCondition(2, "resource", "apiResource", "controller", "singleton", "apiSingleton")
                    ), routeFacadeCondition
                ),
                RoutingControllerReferences()
            ),
            CompletionPair(
                conditionAll(
                    MethodNameCondition("except", "only"),
                    ResolvedClassNameCondition("ControllerMiddlewareOptions")
                ),
                CurrentControllerActionReferences(ParameterListDuplicateFinder.INSTANCE)
            ),
            CompletionPair(currentControllerActionsCondition, CurrentControllerActionReferences())
        ),

        linkedListOf(
            CompletionPair(routeActionMethodCondition, RoutingArrayedActionReferences()),
            CompletionPair(actionFunctionCondition, RoutingArrayedActionReferences()),
            CompletionPair(
                conditionAll(
                    methodParameterCondition(1, "except", "only"),
                    conditionAny(
                        ResolvedClassNameCondition("ControllerMiddlewareOptions")
                    )
                ),
                CurrentControllerActionReferences(ArrayValuesDuplicateFinder.INSTANCE)
            ),
            CompletionPair(
                currentControllerActionsCondition,
                CurrentControllerActionReferences(ArrayValuesDuplicateFinder.INSTANCE)
            )
        ),

        null, null, linkedListOf(
            ArrayKeyValueCompletionPair(
                InCondition("uses", "controller"),
                CompletionPair(
                    routeActionMethodCondition,
                    RoutingActionReferences()
                )
            ),
            ArrayKeyValueCompletionPair(
                TrueCondition.INSTANCE,
                CompletionPair(
                    conditionAll(
                        methodParameterCondition(1, "controllers", "resources", "apiResources"),
                        routeFacadeCondition
                    ),
                    RoutingControllerReferences()
                )
            )
        )
    )
}
