/*
 * Builds the reference table for view names in PHP string arguments. Each pair couples a
 * call-and-argument condition with one shared ViewsFileNameReferences, which turns the literal
 * into references to view files. Route::view is handled by the onRoute condition and its negation,
 * so its view is read from the second argument while other view() methods read the first.
 */
package com.selvotec.plugin.views

import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.completions.StringReferences
import com.selvotec.plugin.common.psi.method.conditions.MethodCondition
import com.selvotec.plugin.common.psi.method.conditions.StaticClassNameCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAll
import com.selvotec.plugin.common.psi.method.conditions.functionParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.lorlalin.plugin_pack.linkedListOf

/** View names in PHP calls, the ones the view usages read, each going to its view file. */
object Views {
    /**
     * Used by two pairs, so a Route::view call is matched at argument 2 and excluded from the
     * argument-1 rule.
     */
    private val onRoute = StaticClassNameCondition("Route")

    /** `Route::view()` takes the URI first, unlike the mail and notification `view()`. */
    private val notOnRoute = object : MethodCondition {
        // Without this negation, the URI in Route::view('/about', ...) would also get a view
        // reference.
        override fun accept(context: CompletionContext): Boolean = !onRoute.accept(context)
    }

    private val viewFile = ViewsFileNameReferences()

    val references: StringInParameterListCompletion<StringReferences> = StringInParameterListCompletion(
        linkedListOf(
            CompletionPair(functionParameterCondition(1, "view"), viewFile),
            CompletionPair(conditionAll(StaticClassNameCondition("View"), methodParameterCondition(1, "make")), viewFile),
            CompletionPair(conditionAll(onRoute, methodParameterCondition(2, "view")), viewFile),
            CompletionPair(conditionAll(notOnRoute, methodParameterCondition(1, "view", "markdown")), viewFile),
        )
    )
}
