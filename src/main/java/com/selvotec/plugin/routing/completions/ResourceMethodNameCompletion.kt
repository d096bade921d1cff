/*
 * Offers and resolves controller method names for resource route calls. Both complete and
 * getGotoTargets first walk from the method reference at the cursor back along the call chain to
 * the nearest call that RouteNamesVisitor recognises as a resource route method. Completion asks
 * that route method for its possible method names and drops those already present at the target.
 * Navigation reads the controller class from that call's second argument and looks up methods
 * named like the target text.
 */
package com.selvotec.plugin.routing.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.DuplicateFinder
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.routing.names.RouteNamesVisitor
import com.selvotec.plugin.routing.resourceMethods.ResourceRouteMethod

class ResourceMethodNameCompletion(
    private val duplicateFinder: DuplicateFinder,
    private val lookupElementFactory: StringLiteralLookupElementFactory = SimpleLookupElementFactory.INSTANCE,
) : StringCompletion {
    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        val methodReference = context.getMethodReference() ?: return
        // Completion stops here when no call in the chain is a resource route method.
        val (routeMethod, routeMethodReference) = findResourceRouteCall(methodReference) ?: return

        routeMethod.getPossibleMethodNames(routeMethodReference)
            .minus(duplicateFinder.findDuplicates(target))
            .forEach { set.addElement(lookupElementFactory.create(it, target)) }
    }

    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement>? {
        val methodReference = context.getMethodReference() ?: return emptyList()
        val (_, routeMethodReference) = findResourceRouteCall(methodReference) ?: return emptyList()

        // getParameter(1) is the second argument of the resource call; without a string value
        // there is no class to search, so navigation returns an empty list.
        val controllerFqn = routeMethodReference.getParameter(1)?.getStringValue()?.value ?: return emptyList()
        val targetMethodName = target.contents
        val phpIndex = context.settings.phpIndex

        // Fall back to resolving the controller relative to the route group namespace
        return phpIndex.getClassesByFQN(controllerFqn).mapNotNull { it.findMethodByName(targetMethodName) }.takeIf { it.isNotEmpty() }
            ?: run {
                // When no route group namespace is found this returns null rather than an empty
                // list.
                val namespace = context.settings.dynamicConfig.routing.getRouteInfoWrapper(context)?.routeInfo?.namespace ?: return null
                // The group namespace is joined with the normalized controller name, so a short
                // controller name written inside a namespaced group can still resolve.
                phpIndex.getClassesByFQN(namespace + controllerFqn.getNormalizedNamespace()).mapNotNull { it.findMethodByName(targetMethodName) }
                    .takeIf { it.isNotEmpty() }
            }
    }

    /**
     * For a chain a()->b()->c() with the cursor in c, c is checked first, then b, then a; the
     * first recognised name wins, and null is returned once the receiver is not a method call.
     */
    private fun findResourceRouteCall(methodReference: MethodReference): Pair<ResourceRouteMethod, MethodReference>? {
        var currentMethodReference = methodReference
        while (true) {
            val routeMethod = RouteNamesVisitor.getResourceRouteMethodByName(currentMethodReference.name)
            if (routeMethod != null) {
                return Pair(routeMethod, currentMethodReference)
            }
            currentMethodReference = currentMethodReference.classReference as? MethodReference ?: return null
        }
    }
}
