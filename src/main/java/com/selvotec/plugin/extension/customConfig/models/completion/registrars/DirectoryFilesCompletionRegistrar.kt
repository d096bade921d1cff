/*
 * Reads the directory options of a completions model, turns them into absolute paths through the
 * registrar context, and registers a factory that builds DirectoryFilesCompletion under the
 * dynamic config's completion entry. register depends on create, which returns null when the
 * options are missing or no path can be resolved, and in that case nothing is registered.
 */
package com.selvotec.plugin.extension.customConfig.models.completion.registrars

import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.extension.customConfig.models.RegistrarContext
import com.selvotec.plugin.extension.customConfig.models.completion.CompletionRegistrar
import com.selvotec.plugin.extension.customConfig.models.completion.CompletionsModel
import com.selvotec.plugin.extension.customConfig.models.completion.DynamicConfigCompletionRegistrar
import com.selvotec.plugin.extension.customConfig.models.completion.StringCompletionFactory

class DirectoryFilesCompletionRegistrar : CompletionRegistrar<StringCompletion>() {
    override fun register(
        model: CompletionsModel,
        context: RegistrarContext,
        registrar: DynamicConfigCompletionRegistrar<StringCompletion>,
    ) {
        val factory = create(model, context) ?: return

        registrar.register(context.dynamicConfig.completion, factory)
    }

    private fun create(model: CompletionsModel, context: RegistrarContext): StringCompletionFactory<StringCompletion>? {
        // A string "directory" wins over "prefix" and becomes a one-item list. "directories" is
        // read only when neither is a string, and its non-string items are dropped, so
        // directory="app" with directories=["x"] gives ["app"].
        val prefixes = ((model.options["directory"] ?: model.options["prefix"]) as? String)
            ?.let { listOf(it) }
            ?: ((model.options["directories"] as? Collection<*>)?.mapNotNull { it as? String })
            ?: return null
        // Prefixes that calculatePath cannot resolve are dropped. An empty result, including one
        // from an empty "directories" list, returns null.
        val absolutePrefixes = prefixes.mapNotNull { context.calculatePath(it) }.takeIf { it.isNotEmpty() }
            ?: return null
        // Only an explicit Boolean false turns recursion off, so a missing option or the string
        // "false" leaves it on.
        val recursive = (model.options["recursive"] as? Boolean) != false
        val suffixToClear = model.options["suffixToClear"] as? String

        return StringCompletionFactory.make { DirectoryFilesCompletion(recursive, suffixToClear, absolutePrefixes) }
    }
}
