/*
 * Maps Illuminate middleware classes to the completion source for their string parameters, as one
 * StringInParameterListCompletion built from six condition and completion pairs. Each pair joins a
 * call-shape condition with a ResolvedClassFqnCondition on one middleware class, and its
 * completion supplies candidates when both conditions accept.
 */
package com.selvotec.plugin.misc

import com.selvotec.plugin.authorization.GateNamesCompletion
import com.selvotec.plugin.common.duplicates.ParameterListDuplicateFinder
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.conditions.MethodNameCondition
import com.selvotec.plugin.common.psi.method.conditions.ResolvedClassFqnCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAll
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.selvotec.plugin.routing.completions.RouteNamesCompletion
import com.lorlalin.plugin_pack.linkedListOf

/**
 * As a Kotlin object, the completion list is built once on first access and then reused by every
 * caller.
 */
object MiddlewareParametersCompletion {
    /**
     * Authenticate matches on MethodNameCondition("using") and passes
     * ParameterListDuplicateFinder.INSTANCE to its guard completion, while
     * AuthenticateWithBasicAuth matches methodParameterCondition(1, "using") and passes none.
     * Authorize offers gate names and ThrottleRequests offers rate limiter names.
     * EnsureEmailIsVerified (on redirectTo) and RequirePassword (on using) share the single
     * RouteNamesCompletion.INSTANCE.
     */
    val completion: StringInParameterListCompletion<StringCompletion> = StringInParameterListCompletion(
        linkedListOf(
            CompletionPair(
                conditionAll(
                    MethodNameCondition("using"),
                    ResolvedClassFqnCondition("\\Illuminate\\Auth\\Middleware\\Authenticate")
                ),
                AuthGuardsCompletion(ParameterListDuplicateFinder.INSTANCE)
            ),
            CompletionPair(
                conditionAll(
                    methodParameterCondition(1, "using"),
                    ResolvedClassFqnCondition("\\Illuminate\\Auth\\Middleware\\AuthenticateWithBasicAuth")
                ),
                AuthGuardsCompletion()
            ),
            CompletionPair(
                conditionAll(
                    methodParameterCondition(1, "using"),
                    ResolvedClassFqnCondition("\\Illuminate\\Auth\\Middleware\\Authorize")
                ),
                GateNamesCompletion()
            ),
            CompletionPair(
                conditionAll(
                    methodParameterCondition(1, "redirectTo"),
                    ResolvedClassFqnCondition("\\Illuminate\\Auth\\Middleware\\EnsureEmailIsVerified")
                ),
                RouteNamesCompletion.INSTANCE
            ),
            CompletionPair(
                conditionAll(
                    methodParameterCondition(1, "using"),
                    ResolvedClassFqnCondition("\\Illuminate\\Auth\\Middleware\\RequirePassword")
                ),
                RouteNamesCompletion.INSTANCE
            ),
            CompletionPair(
                conditionAll(
                    methodParameterCondition(1, "using"),
                    ResolvedClassFqnCondition("\\Illuminate\\Routing\\Middleware\\ThrottleRequests")
                ),
                RateLimiterNameCompletion()
            ),
        )
    )
}
