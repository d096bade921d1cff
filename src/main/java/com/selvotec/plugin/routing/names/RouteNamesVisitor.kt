/*
 * Collects the named routes by walking the PSI of the PHP files directly in routes/, carrying a
 * `Group` of accumulated URI and name prefixes down the tree. `visitRoutes` first finds the files
 * that some `group(…)` includes. `visit` then descends until it meets the outermost call of a
 * chain. `visitChain` splits that chain into leading attribute calls, one main call and trailing
 * calls, and hands them to the group, resource or route reader. The readers append to the
 * instance's `result`, and `visiting` tracks the include path. `LaravelRoutes` creates a new
 * instance for each cache computation.
 */
package com.selvotec.plugin.routing.names

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.BinaryExpression
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.FunctionReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.Variable
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.dynamic.routing.RouteActionMethod
import com.selvotec.plugin.routing.Route
import com.selvotec.plugin.routing.RouteNameDeclaration
import com.selvotec.plugin.routing.RouteUrl
import com.selvotec.plugin.common.helpers.arrayValues
import com.selvotec.plugin.routing.resourceMethods.ResourceRouteMethod

/** What the groups around a declaration add: the URI prefix and the name prefix. */
private class Group(val prefix: String, val name: String) {
    /**
     * Names are concatenated as written, so the dots come from the source strings: `admin.`
     * followed by `users.` gives `admin.users.`. URI parts go through `joinUri`.
     */
    fun with(prefix: String?, name: String?) = Group(joinUri(this.prefix, prefix ?: ""), this.name + (name ?: ""))
}

/**
 * Slashes are trimmed from both parts and empty parts are dropped: (`/admin/`, `users`) gives
 * `admin/users`.
 */
private fun joinUri(a: String, b: String) = listOf(a, b).map { it.trim('/') }.filter { it.isNotEmpty() }.joinToString("/")

/** The value of [key] in an array literal. */
private fun ArrayCreationExpression?.valueOf(key: String): PsiElement? =
    this?.hashElements?.firstOrNull { it.key.getStaticStringValue() == key }?.value

/** The strings a call lists, as arguments or in an array argument: `only('a', 'b')`, `only(['a'])`. */
private fun listedStrings(element: PsiElement?): List<String> = when (element) {
    is ArrayCreationExpression -> element.arrayValues().mapNotNull { it.getStaticStringValue() }
    is MethodReference -> element.parameters.flatMap { listedStrings(it) }
    else -> listOfNotNull(element.getStaticStringValue())
}

/**
 * Walks the route files as the framework loads them: each PHP file of routes/ that no other route
 * file includes, and the files that `group(…)` includes, under the prefixes of that group. Calls
 * count when their chain starts at the `Route` (or Volt's `Volt`) facade or a `$router` variable.
 */
class RouteNamesVisitor(private val settings: LaravelIdeaSettings) {
    companion object {
        /**
         * A null or unknown name gives null, which tells callers that the call is not a resource
         * registration.
         */
        fun getResourceRouteMethodByName(name: String?): ResourceRouteMethod? = ResourceRouteMethod.entries.firstOrNull { it.methodName == name }
    }

    /**
     * Maps each route-registering method name to the positions of its URI and action arguments.
     * Its keys decide the main call of a chain.
     */
    private val routeActionMethods = settings.dynamicConfig.routing.routeActionMethods
    private val result = mutableListOf<RouteNameDeclaration>()
    /**
     * Holds the files being walked through an include, so a self-include or a cycle of includes is
     * not entered again.
     */
    private val visiting = mutableSetOf<PsiFile>()

    fun visitRoutes(): List<RouteNameDeclaration> {
        val psiManager = PsiManager.getInstance(settings.project)
        // Only direct children of routes/ are read. Files in subfolders are reached only through
        // an include.
        val files = settings.getProjectFile("routes")?.children.orEmpty()
            .filter { it.extension == "php" }.mapNotNull { psiManager.findFile(it) }
        // The last argument of any `group` call counts, whatever its receiver. This runs before
        // any walking, so the order of the files does not matter.
        val included = files.flatMap { file ->
            PsiTreeUtil.findChildrenOfType(file, MethodReference::class.java).filter { it.name == "group" }
                .mapNotNull { includedFile(it.parameters.lastOrNull(), file)?.virtualFile }
        }.toSet()
        // An included file is walked only from its including group, and so with that group's
        // prefixes. The other files start with empty prefixes.
        files.filter { it.virtualFile !in included }.forEach { visit(it, Group("", "")) }
        return result
    }

    private fun visit(element: PsiElement, group: Group) {
        for (child in element.children) {
            // In `a()->b()`, `a()` is the receiver of `b()`. A call is outermost unless its parent
            // uses it as a receiver, so a call passed as an argument also counts.
            val outermost = child is MethodReference && (child.parent as? MethodReference)?.classReference != child
            // When a chain registers nothing, its children are still walked, so route calls inside
            // its arguments are found.
            if (outermost && visitChain(child, group)) continue
            visit(child, group)
        }
    }

    /** Reads one call chain such as `Route::prefix('a')->get(…)->name('b')`; false when it registers nothing. */
    private fun visitChain(outer: MethodReference, group: Group): Boolean {
        // Follows receivers inward, then reverses: `Route::prefix('a')->get(…)->name('b')` gives
        // [prefix, get, name].
        val calls = generateSequence(outer) { it.classReference as? MethodReference }.toList().asReversed()
        val root = calls.first().classReference
        // `&&` binds tighter than `||`: a class named Route or Volt, or the variable `$router`.
        if (!(root is ClassReference && root.name in setOf("Route", "Volt") || root is Variable && root.name == "router")) return false
        // Later `group` or action calls in the same chain count as trailing calls.
        val mainIndex = calls.indexOfFirst { it.name == "group" || it.name in routeActionMethods }
        if (mainIndex < 0) return false
        val main = calls[mainIndex]
        // Registrar calls before the main one are attributes of what it registers.
        var inner = group
        // Other leading calls, such as middleware or domain, are ignored. A non-literal argument
        // adds nothing.
        for (call in calls.subList(0, mainIndex)) when (call.name) {
            "prefix" -> inner = inner.with(call.getParameter(0).getStaticStringValue(), null)
            "name", "as" -> inner = inner.with(null, call.getParameter(0).getStaticStringValue())
        }
        val after = calls.subList(mainIndex + 1, calls.size)
        val resource = getResourceRouteMethodByName(main.name)
        when {
            main.name == "group" -> visitGroup(main, inner)
            resource != null -> visitResource(main, resource, inner, after)
            else -> visitRoute(main, routeActionMethods.getValue(main.name!!), inner, after)
        }
        // Returns true even when a reader adds nothing, so `visit` does not walk the chain's
        // subtree again.
        return true
    }

    private fun visitGroup(call: MethodReference, group: Group) {
        // For `Route::prefix(…)->group(fn)`, argument 0 is the closure, so `options` is null and
        // only the chain's prefixes apply.
        val options = call.getParameter(0) as? ArrayCreationExpression
        val inner = group.with(options.valueOf("prefix").getStaticStringValue(), options.valueOf("as").getStaticStringValue())
        val body = call.parameters.lastOrNull() ?: return
        val file = includedFile(body, call.containingFile)
        // A closure body is walked in place. An included file is walked under this group unless it
        // is already on the include path. It is removed afterwards, so a sibling group can include
        // it again.
        if (file == null) visit(body, inner) else if (visiting.add(file)) visit(file, inner).also { visiting.remove(file) }
    }

    /** `'as' => 'a'` in the action and each `->name('b')` after the call append to the name. */
    private fun visitRoute(call: MethodReference, method: RouteActionMethod, group: Group, after: List<MethodReference>) {
        // The name parts are the action array's `as`, then each `->name()` argument. A route with
        // neither is unnamed and skipped.
        val parts = listOfNotNull((call.getParameter(method.actionIndex) as? ArrayCreationExpression).valueOf("as")) +
            after.filter { it.name == "name" }.mapNotNull { it.getParameter(0) }
        // The last part is the goto target.
        val element = parts.lastOrNull() ?: return
        // Non-literal parts count as empty. Group `admin.`, `as` `users.` and `->name('index')`
        // give `admin.users.index`.
        val name = group.name + parts.joinToString("") { it.getStaticStringValue() ?: "" }
        val uri = call.getParameter(method.uriIndex).getStaticStringValue() ?: ""
        result.add(RouteNameDeclaration(name, Route(RouteUrl(joinUri(group.prefix, uri))), element))
    }

    /**
     * A resource's actions, kept by `only` and dropped by `except` (in the options or after the call),
     * are named `resource.action` unless `names` renames the action or the whole resource.
     */
    private fun visitResource(call: MethodReference, method: ResourceRouteMethod, group: Group, after: List<MethodReference>) {
        val nameElement = call.getParameter(0) ?: return
        val resource = nameElement.getStaticStringValue() ?: return
        val options = call.getParameter(2) as? ArrayCreationExpression
        // Lists from the options and from chained calls add up. A non-empty `only` keeps just its
        // actions, and `except` drops an action even when `only` lists it.
        val only = listedStrings(options.valueOf("only")) + after.filter { it.name == "only" }.flatMap { listedStrings(it) }
        val except = listedStrings(options.valueOf("except")) + after.filter { it.name == "except" }.flatMap { listedStrings(it) }
        val names = (listOfNotNull(options.valueOf("names")) + after.filter { it.name == "names" }.mapNotNull { it.getParameter(0) })
        // The last string `names` replaces the resource as the base, so `->names('pics')` names
        // `index` as `pics.index`.
        val base = names.lastNotNullOf { it.getStaticStringValue() } ?: resource
        // Per-action names come from `names([...])` arrays and from `->name('action', 'name')`.
        // Later entries override earlier ones, and chained `name` calls override both.
        val renamed = names.filterIsInstance<ArrayCreationExpression>().flatMap { it.hashElements }
            .mapNotNull { entry -> entry.key.getStaticStringValue()?.let { it to entry.value } }.toMap() +
            after.filter { it.name == "name" }.mapNotNull { call -> call.getParameter(0).getStaticStringValue()?.let { it to call.getParameter(1) } }
        // The call itself is passed in, so the set of actions can depend on it.
        for (action in method.getPossibleMethodNames(call)) {
            if (only.isNotEmpty() && action !in only || action in except) continue
            val element = renamed[action] ?: nameElement
            // A renamed action uses its name as written, not joined to the base, with only the
            // group's name prefix added.
            val name = group.name + (renamed[action]?.getStaticStringValue() ?: "$base.$action")
            result.add(RouteNameDeclaration(name, Route(RouteUrl(joinUri(group.prefix, method.getUri(resource, action)))), element))
        }
    }

    private fun <T> List<PsiElement>.lastNotNullOf(transform: (PsiElement) -> T?): T? = asReversed().firstNotNullOfOrNull(transform)

    /** The file a group includes: `base_path('routes/x.php')` or `__DIR__.'/x.php'`. */
    private fun includedFile(element: PsiElement?, from: PsiFile): PsiFile? {
        val file = when {
            // The path resolves against the directory of the file that holds the call.
            // `originalFile` maps a completion copy back to the real file.
            element is BinaryExpression && element.leftOperand?.text == "__DIR__" ->
                from.originalFile.virtualFile?.parent?.findFileByRelativePath(element.rightOperand.getStaticStringValue()?.trimStart('/') ?: return null)
            // `MethodReference` extends `FunctionReference`, so excluding it keeps only the global
            // `base_path` function. The path is resolved from the project root.
            element is FunctionReference && element !is MethodReference && element.name == "base_path" ->
                settings.getProjectFile(element.getParameter(0).getStaticStringValue() ?: return null)
            else -> null
        } ?: return null
        // Any other expression, a non-literal path or a missing file gives null, and `visitGroup`
        // then walks the argument itself.
        return PsiManager.getInstance(settings.project).findFile(file)
    }
}
