/*
 * Registers a completion that offers a fixed list of strings. The strings come from the model's
 * inline "strings" option or, failing that, from a JSON array stored in a project file named by
 * "dataFile". Each source returns null when it yields no strings, and register then registers
 * nothing.
 */
package com.selvotec.plugin.extension.customConfig.models.completion.registrars

import com.google.gson.GsonBuilder
import com.selvotec.plugin.common.completions.StaticStringsCompletion
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.extension.customConfig.models.RegistrarContext
import com.selvotec.plugin.extension.customConfig.models.completion.CompletionRegistrar
import com.selvotec.plugin.extension.customConfig.models.completion.CompletionsModel
import com.selvotec.plugin.extension.customConfig.models.completion.DynamicConfigCompletionRegistrar
import com.selvotec.plugin.extension.customConfig.models.completion.StringCompletionFactory

@Suppress("unused")
class StaticStringsCompletionRegistrar : CompletionRegistrar<StringCompletion>() {
    override fun register(
        model: CompletionsModel,
        context: RegistrarContext,
        registrar: DynamicConfigCompletionRegistrar<StringCompletion>,
    ) {
        // Inline strings take precedence, and the data file is read only when "strings" is absent,
        // is not a collection, or holds no string items.
        val strings: List<String> =
            getFromStrings(model.options["strings"])
                ?: getFromDataFile(model.options["dataFile"], context)
                ?: return

        registrar.register(context.dynamicConfig.completion, StringCompletionFactory.make { StaticStringsCompletion(strings) })
    }

    /**
     * A collection whose items are all non-strings filters down to empty and returns null here,
     * which makes register fall back to the data file.
     */
    private fun getFromStrings(value: Any?): List<String>? =
        ((value as? Collection<*>)?.mapNotNull { it as? String })?.takeIf { it.isNotEmpty() }

    private fun getFromDataFile(value: Any?, context: RegistrarContext): List<String>? {
        // A non-string "dataFile" value reaches calculatePath as null, and a null path ends with
        // no strings.
        val filePath = context.calculatePath(value as? String)
            ?: return null

        return try {
            val file = context.settings.getProjectFile(filePath)
                ?: return null
            val bytes = file.contentsToByteArray()
                ?: return null
            val content = String(bytes, Charsets.UTF_8)
            val data: Collection<*>? = GsonBuilder().create().fromJson(content, Collection::class.java)

            val strings = data?.mapNotNull { it as? String }
            if (strings.isNullOrEmpty()) {
                null
            } else {
                strings
            }
        } catch (e: Throwable) {
            // Any failure while reading or parsing the file, such as malformed JSON, results in no
            // strings, so register skips registration instead of throwing.
            null
        }
    }
}
