package com.selvotec.plugin.routing.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceBase
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.DuplicateFinder
import com.selvotec.plugin.common.duplicates.EmptyDuplicateFinder
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.helpers.getAllControllerClasses
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.helpers.isNotInVendor
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.psi.method.completions.StringReferences
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.common.helpers.arrayValues

/** The controllers' root namespace of the framework's skeleton: `\App\Http\Controllers`. */
internal fun controllersNamespace(settings: LaravelIdeaSettings) = settings.appNamespaceFqn + "\\Http\\Controllers"

/**
 * The controller a route string names: a full name as written, else under the namespace of the
 * route groups around the string, else under the controllers' root namespace.
 */
internal fun findControllers(context: CompletionContext, name: String): List<PhpClass> {
    // An empty name would match the namespace roots themselves, so it gives no classes.
    if (name.isEmpty()) return emptyList()
    // With no enclosing group or namespace, this is empty and the second candidate equals the
    // first.
    val group = context.settings.dynamicConfig.routing.getRouteInfoWrapper(context)?.routeInfo?.namespace ?: ""
    val relative = name.getNormalizedNamespace()
    // Tried in this order; the first candidate with any class wins and later ones are not looked
    // up. Parts are joined with no separator added.
    return listOf(relative, group + relative, controllersNamespace(context.settings) + group + relative)
        .firstNotNullOfOrNull { fqn -> context.settings.phpIndex.getClassesByFQN(fqn).takeIf { it.isNotEmpty() } }?.toList().orEmpty()
}

/** The methods a route may call: public, not magic, and the application's own (not the framework base's). */
internal fun actionMethods(phpClass: PhpClass, settings: LaravelIdeaSettings): List<Method> =
    phpClass.methods.filter { it.access.isPublic && !it.name.startsWith("__") && isNotInVendor(it, settings) }

/** A reference resolved when asked, so it follows edits of the target. */
private class ActionReference(element: PsiElement, range: TextRange, private val target: () -> PsiElement?) :
    PsiReferenceBase<PsiElement>(element, range) {
    /**
     * Evaluated on every resolve; no result is kept.
     */
    override fun resolve(): PsiElement? = target()
}

/** The class of `[X::class, '…']` (or `['App\…\X', '…']`) whose second item is [element]. */
private fun arrayedController(element: PsiElement, settings: LaravelIdeaSettings): PhpClass? {
    // The element sits one wrapper below the array.
    val items = (element.parent?.parent as? ArrayCreationExpression)?.arrayValues() ?: return null
    // Only the second item names a method; the first names the controller.
    if (items.getOrNull(1) != element) return null
    val fqn = items.first().getStringValue()?.value ?: return null
    // When several classes share the name, the first is used.
    return settings.phpIndex.getClassesByFQN(fqn.getNormalizedNamespace()).firstOrNull()
}

/** `Controller@method` of the project's controllers, named from the controllers' root namespace when under it. */
class ActionMethodCompletion : StringCompletion {
    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        val root = controllersNamespace(context.settings) + "\\"
        // Duplicates are dropped so each `Controller@method` is added once.
        for (controller in context.project.getAllControllerClasses().distinct()) {
            // `\App\Http\Controllers\Admin\PostController` gives `Admin\PostController`. A class
            // outside the root keeps its full name without the leading backslash.
            val name = controller.fqn.removePrefix(root).removePrefix("\\")
            actionMethods(controller, context.settings).forEach { set.addElement(LookupElementBuilder.create("$name@${it.name}")) }
        }
    }

    /**
     * With no `@`, the method part is empty.
     */
    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement> =
        findControllers(context, target.contents.substringBefore('@'))
            .mapNotNull { it.findMethodByName(target.contents.substringAfter('@', "")) }
}

/**
 * The method in `[Controller::class, '…']`. A route ([routeVerb]) calls it on a controller
 * instance, so static methods are left out there; the action helpers only look the action up.
 */
class RoutingArrayedActionCompletion(private val routeVerb: Boolean) : StringCompletion {
    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        val controller = arrayedController(target.element, context.settings) ?: return
        // Static methods stay for the action helpers.
        actionMethods(controller, context.settings).filter { !routeVerb || !it.isStatic }
            .forEach { set.addElement(LookupElementBuilder.create(it.name)) }
    }

    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement> =
        listOfNotNull(arrayedController(target.element, context.settings)?.findMethodByName(target.contents))
}

/** `'Controller@method'`: the controller part to its class and the method part to its method; no `@` names the class alone. */
class RoutingActionReferences : StringReferences {
    override fun references(context: CompletionContext, target: CompletionTarget): List<PsiReference> {
        val text = target.contents
        val controller = text.substringBefore('@')
        // `@show` with nothing before the `@` gives no references.
        if (controller.isEmpty()) return emptyList()
        val start = target.defaultRange.startOffset
        // For `PostController@show` starting at s, the class range is s to s+14 and the method
        // range is s+15 to s+19.
        val classReference = ActionReference(target.element, TextRange(start, start + controller.length)) {
            findControllers(context, controller).firstOrNull()
        }
        // A string with no `@` names only a class.
        if ('@' !in text) return listOf(classReference)
        val method = text.substringAfter('@')
        // The method range starts after the `@`.
        return listOf(classReference, ActionReference(target.element, TextRange(start + controller.length + 1, start + text.length)) {
            // The first candidate controller that has the method wins.
            findControllers(context, controller).firstNotNullOfOrNull { it.findMethodByName(method) }
        })
    }
}

/** The method string of `[Controller::class, 'method']`. */
class RoutingArrayedActionReferences : StringReferences {
    override fun references(context: CompletionContext, target: CompletionTarget): List<PsiReference> =
        listOf(ActionReference(target.element, target.defaultRange) {
            arrayedController(target.element, context.settings)?.findMethodByName(target.contents)
        })
}

/** A string naming a controller class. */
class RoutingControllerReferences : StringReferences {
    override fun references(context: CompletionContext, target: CompletionTarget): List<PsiReference> =
        listOf(ActionReference(target.element, target.defaultRange) { findControllers(context, target.contents).firstOrNull() })
}

/**
 * A string naming an action of the controller it is written in (`only`/`except` of its middleware);
 * the variants leave out the actions [duplicateFinder] finds already written.
 */
class CurrentControllerActionReferences(private val duplicateFinder: DuplicateFinder = EmptyDuplicateFinder.INSTANCE) : StringReferences {
    override fun references(context: CompletionContext, target: CompletionTarget): List<PsiReference> {
        // A string outside any class gives no reference.
        val controller = PsiTreeUtil.getParentOfType(target.element, PhpClass::class.java) ?: return emptyList()
        return listOf(object : PsiReferenceBase<PsiElement>(target.element, target.defaultRange) {
            override fun resolve(): PsiElement? = controller.findMethodByName(target.contents)

            // Subtracts by name, so an action already written in the list is not offered again.
            override fun getVariants(): Array<Any> = (actionMethods(controller, context.settings).filter { !it.isStatic }.map { it.name } -
                duplicateFinder.findDuplicates(target)).toTypedArray()
        })
    }
}
