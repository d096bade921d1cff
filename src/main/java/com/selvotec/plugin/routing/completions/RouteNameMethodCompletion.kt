/*
 * Completes guessed route names for calls that the dynamic routing config lists as route action
 * methods. The nearest method call enclosing the target is found, and the call chain is walked
 * upward, at most twenty calls, for a call whose name has an entry in routeActionMethods. That
 * call and its entry go to GuessRouteName, and each string it returns becomes a lookup with the
 * route icon.
 */
package com.selvotec.plugin.routing.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.dynamic.routing.RouteActionMethod
import icons.LaravelIcons

class RouteNameMethodCompletion : StringCompletion {
    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        // getParentOfType with these arguments skips the element itself, so this is the call
        // around the string, not the string.
        val parent = PsiTreeUtil.getParentOfType(target.element, MethodReference::class.java) ?: return
        val (method, routeActionMethod) = findMethod(parent) ?: return

        GuessRouteName(method, routeActionMethod).complete().forEach { item ->
            set.addElement(SimpleLookup(item, LaravelIcons.route))
        }
    }

    // Walks up the method call chain, looking at no more than `limit` calls
    private tailrec fun findMethod(parent: MethodReference, limit: Int = 20): Pair<MethodReference, RouteActionMethod>? {
        // Settings come from the call's own project; a call matches only by its method name.
        return LaravelIdeaSettings.getInstance(parent.project)
            .dynamicConfig.routing.routeActionMethods
            .get(parent.name)?.let {
                return Pair(parent, it)
            } ?: run {
            return when (val classReference = parent.classReference) {
                null -> null
                is MethodReference -> {
                    // limit counts calls still allowed including this one: starting at 20, the
                    // call checked with limit 1 has its receiver ignored, so at most 20 calls are
                    // examined.
                    if (limit > 1) {
                        findMethod(classReference, limit - 1)
                    } else {
                        null
                    }
                }
                else -> null
            }
        }
    }

    /**
     * Delegates to the interface default, adding no navigation targets of its own.
     */
    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement>? {
        return super.getGotoTargets(context, target)
    }

    companion object{
        /**
         * The class holds no state, so one shared instance serves every caller.
         */
        val INSTANCE = RouteNameMethodCompletion()
    }
}
