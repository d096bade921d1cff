/*
 * Suggests URL parameter names for the argument that follows a route name in route-generating
 * calls. The route name is read from the call's first argument, every declaration of that name is
 * looked up in the route settings, and the URL parameter names of all those declarations are
 * merged, deduplicated and filtered against names already present at the target. The companion
 * builds one shared StringInParameterListCompletion holding two pairs under the same position
 * condition, one for array keys and one for plain strings, which differ only in their lookup
 * factory.
 */
package com.selvotec.plugin.routing.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.ArrayKeysDuplicateFinder
import com.selvotec.plugin.common.duplicates.DuplicateFinder
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.lookups.ArrayKeyLookupElementFactory
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.conditions.MethodCondition
import com.selvotec.plugin.routing.RouteNameCompletion
import com.lorlalin.plugin_pack.linkedListOf
import com.lorlalin.plugin_pack.nullize

class NamedRouteArgumentsCompletion(private val duplicateFinder: DuplicateFinder, private val lookupFactory: StringLiteralLookupElementFactory) : StringCompletion {
    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        // Each let returns null when its step fails, so a missing first argument, a name with no
        // static string value, or a null from nullize ends completion without adding anything.
        context.getParameter(0)?.let {
            it.getStaticStringValue()?.nullize()
        }?.let { routeName ->
            context.settings.routes.getRouteNameDeclarations(routeName).flatMap {
                // A name can have several declarations, and their parameters are merged:
                // declarations with {id} and with {id, slug} give id, id, slug, which distinct
                // reduces to id, slug.
                it.route.url.getParameters()
            }.map { it.name }
        }?.let { names ->
            names.distinct()
                .minus(duplicateFinder.findDuplicates(target))
                .forEach {
                    // Names the duplicate finder reports for the target were removed just above,
                    // so keys already written are not offered again.
                    set.addElement(lookupFactory.create(it, target))
                }
        }
    }

    /**
     * Delegates to the interface default, so this completion adds no navigation of its own.
     */
    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement>? {
        return super.getGotoTargets(context, target)
    }

    companion object{
        private val routeNameParameterCondition: MethodCondition = object : MethodCondition {
            // Both conditions are built once, for argument positions 2 and 3; accept picks one by
            // the called method's name and rejects routeIs and named outright.
            private val second = RouteNameCompletion.routeNameCondition(2)
            private val third = RouteNameCompletion.routeNameCondition(3)

            // These take a title or an expiry second and the parameters third; routeIs/named take
            // more patterns, no parameters.
            override fun accept(context: CompletionContext): Boolean = when (context.getName()) {
                "link_to_route", "linkRoute", "temporarySignedRoute" -> third.accept(context)
                "routeIs", "named" -> false
                else -> second.accept(context)
            }
        }

        val completion: StringInParameterListCompletion<NamedRouteArgumentsCompletion> = StringInParameterListCompletion(
            arrayKeyCompletions = linkedListOf(
                CompletionPair(routeNameParameterCondition, NamedRouteArgumentsCompletion(ArrayKeysDuplicateFinder.INSTANCE, ArrayKeyLookupElementFactory.INSTANCE))
            ),
            stringCompletions = linkedListOf(
                CompletionPair(routeNameParameterCondition, NamedRouteArgumentsCompletion(ArrayKeysDuplicateFinder.INSTANCE, SimpleLookupElementFactory.INSTANCE))
            ),
        )
    }
}
