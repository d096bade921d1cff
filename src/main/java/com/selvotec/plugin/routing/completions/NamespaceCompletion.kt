/*
 * Builds the namespace strings offered for a route group's `namespace` option from the project's
 * controller classes. It reads the namespace that enclosing groups already set and keeps
 * controllers whose namespace lies strictly below it. It offers each remaining namespace once,
 * relative to that base. Goto has no targets.
 */
package com.selvotec.plugin.routing.completions

import com.selvotec.plugin.common.completion.CommonStringCompletion
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionData
import com.selvotec.plugin.common.completion.CompletionString
import com.selvotec.plugin.common.completion.transformers.EmptyCompletionStringTransformer
import com.selvotec.plugin.common.helpers.getAllControllerClasses
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory

/**
 * Controller namespaces for a route group: those of the project's controllers, relative to the
 * namespace the groups around the string already give under the controllers' root namespace.
 */
class NamespaceCompletion : CommonStringCompletion(
    object : CompletionData {
        override val name: String = "Route namespaces"

        override fun getStrings(context: CompletionContext): List<CompletionString> {
            val group = context.settings.dynamicConfig.routing.getRouteInfoWrapper(context)?.routeInfo?.namespace ?: ""
            // With no enclosing namespace, the base is `\App\Http\Controllers\`.
            val base = controllersNamespace(context.settings) + group + "\\"
            // The trailing backslash makes the prefix test whole-segment, so base `…\Admin\` does
            // not match `…\AdminTools\`. Controllers directly in the base equal it and are
            // dropped. `…\Admin\Api\X` under base `…\Controllers\` gives `Admin\Api`.
            return context.project.getAllControllerClasses().map { it.fqn.substringBeforeLast('\\') + "\\" }
                .filter { it.startsWith(base) && it != base }.map { it.removePrefix(base).trimEnd('\\') }
                .distinct().map { CompletionString(it) }
        }

        override fun getGotoTargets(s: String, context: CompletionContext) = null
    },
    EmptyCompletionStringTransformer.INSTANCE,
    SimpleLookupElementFactory.INSTANCE
)
