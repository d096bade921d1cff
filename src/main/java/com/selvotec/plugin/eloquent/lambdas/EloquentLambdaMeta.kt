package com.selvotec.plugin.eloquent.lambdas

import com.intellij.psi.PsiElement
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.ArrayHashElement
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.ParameterList
import com.selvotec.plugin.common.completion.contexts.ParameterListCompletionContext
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.eloquent.Eloquent
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.wrappers.EloquentMethodClassWrapper
import com.selvotec.plugin.packages.power_joins.PowerJoinCompletions

/**
 * A closure given to a query call, whose first parameter is a query of a known model: the call's
 * own model (`where(fn)`), the relation of `whereHas('posts', fn)`, or the key of `with(['posts' => fn])`.
 */
class EloquentLambdaMeta private constructor(private val call: MethodReference, private val relation: String?) {
    fun getEloquentInfo(phpIndex: PhpIndex): EloquentInfo? {
        val wrapper = EloquentMethodClassWrapper(call)
        // Only the text before `:` is the path. `posts.comments:id,body` walks `posts`, then
        // `comments`. With no relation, the call's own model is used.
        return (relation?.let { wrapper.related(it.substringBefore(':').split('.')) } ?: wrapper).eloquentInfo()
    }

    companion object {
        fun create(closure: Function): EloquentLambdaMeta? {
            // Set by an array entry met on the way up, as in `with(['posts' => fn])`.
            var key: String? = null
            // Up through a closure wrapper and, for `with([...])`, the array entry that names the relation.
            var argument: PsiElement = closure
            var element = closure.parent
            // Six steps up at most. A closure nested deeper below the call gets no meta.
            for (depth in 0..5) {
                when (element) {
                    is ArrayHashElement -> key = element.key.getStringValue()?.value
                    is ParameterList -> {
                        val call = element.parent as? MethodReference ?: return null
                        if (call.name in Eloquent.morphRelationFieldAndLambdaMethods) return null
                        // A power-join callback's `$join` stays on the joining model, even under a relation's key.
                        if (PowerJoinCompletions.classWrapperLambdaCondition.accept(ParameterListCompletionContext.create(element, argument))) return EloquentLambdaMeta(call, null)
                        // Calls listed in relationFieldAndLambdaMethods name the relation in their
                        // first argument, as in `whereHas('posts', fn)`. Any other call uses the
                        // array key found above, or none.
                        val relation = if (call.name in Eloquent.relationFieldAndLambdaMethods) call.getParameter(0).getStringValue()?.value else key
                        return EloquentLambdaMeta(call, relation)
                    }
                }
                // The element just climbed from becomes the argument of the next step. A null
                // parent ends the search with no meta.
                argument = element ?: return null
                element = element.parent
            }
            return null
        }
    }
}
