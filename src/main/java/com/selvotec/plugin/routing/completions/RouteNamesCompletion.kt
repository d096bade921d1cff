/*
 * Completes route names and resolves them to where they are declared, both through the settings'
 * `LaravelRoutes`, whose list is cached until the next PSI change. Completion shows each name
 * once, even when several declarations give it. Goto keeps every declaration with exactly that
 * name.
 */
package com.selvotec.plugin.routing.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import icons.LaravelIcons

/** The project's route names, with their group prefixes; goto goes to the element that gives the name. */
class RouteNamesCompletion : StringCompletion {
    companion object {
        @JvmField
        val INSTANCE = RouteNamesCompletion()
    }

    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        context.settings.routes.routeNameDeclarations.map { it.name }.distinct()
            .forEach { set.addElement(SimpleLookup(it, LaravelIcons.route)) }
    }

    /**
     * An unknown name gives an empty list.
     */
    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement> =
        context.settings.routes.getRouteNameDeclarations(target.contents).map { it.element }
}
