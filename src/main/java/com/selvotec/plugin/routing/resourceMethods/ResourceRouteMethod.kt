package com.selvotec.plugin.routing.resourceMethods

import com.jetbrains.php.lang.psi.elements.MethodReference
import com.lorlalin.plugin_pack.strings.singularize

/** The calls that register a resource's routes, with the actions each registers, as the framework's registrar does. */
enum class ResourceRouteMethod(val methodName: String, private val actions: Set<String>, private val creatableActions: Set<String>) {
    RESOURCE("resource", setOf("index", "create", "store", "show", "edit", "update", "destroy"), emptySet()),
    API_RESOURCE("apiResource", setOf("index", "store", "show", "update", "destroy"), emptySet()),
    SINGLETON("singleton", setOf("show", "edit", "update"), setOf("create", "store", "destroy")),
    API_SINGLETON("apiSingleton", setOf("show", "update"), setOf("store", "destroy"));

    /**
     * Only singletons list creatable actions, so this also decides that their item URI has no
     * {parameter}.
     */
    private val singleton get() = creatableActions.isNotEmpty()

    /**
     * The actions [call] registers before `only`/`except`: a singleton's `->creatable()` adds its
     * create, store and destroy, `->destroyable()` adds destroy. In the registrar's order.
     */
    fun getPossibleMethodNames(call: MethodReference): Collection<String> {
        // Walks outward only while each call is the receiver of the next, so
        // `singleton(...)->creatable()` yields both names.
        val chain = generateSequence(call) { (it.parent as? MethodReference)?.takeIf { outer -> outer.classReference == it } }
            .map { it.name }.toSet()
        // Creatable already includes destroy, so it is checked first.
        val extra = when {
            "creatable" in chain -> creatableActions
            "destroyable" in chain -> setOf("destroy")
            else -> emptySet()
        }
        // Filtering ORDER gives the registrar's order whatever the order of the sets.
        return ORDER.filter { it in actions || it in extra }
    }

    /**
     * The URI of [action] of [resource] (`photos.comments` nests under `photos/{photo}`); the item
     * parameter is the singular of the last segment.
     */
    fun getUri(resource: String, action: String): String {
        val parts = resource.split('.')
        // E.g. "photos.comments" gives "photos/{photo}/comments"; a name without a dot stays as it
        // is.
        val base = parts.dropLast(1).joinToString("") { "$it/{${parameter(it)}}/" } + parts.last()
        // For a singleton "profile", show is "profile" and edit is "profile/edit".
        val item = if (singleton) base else "$base/{${parameter(parts.last())}}"
        return when (action) {
            "index", "store" -> base
            "create" -> "$base/create"
            "edit" -> "$item/edit"
            else -> item
        }
    }

    private fun parameter(segment: String) = segment.singularize().replace('-', '_')

    private companion object {
        val ORDER = listOf("index", "create", "store", "show", "edit", "update", "destroy")
    }
}
