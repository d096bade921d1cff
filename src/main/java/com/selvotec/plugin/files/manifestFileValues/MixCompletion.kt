package com.selvotec.plugin.files.manifestFileValues

import com.google.gson.JsonParser
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.files.PUBLIC_DIR
import com.selvotec.plugin.files.RelativePathCompletion

/**
 * The keys of public/mix-manifest.json, which `mix()` looks paths up by; go to opens the public
 * file a key names. An unreadable manifest offers nothing.
 */
class MixCompletion : RelativePathCompletion(PUBLIC_DIR) {
    /**
     * [typed] is ignored: all keys are offered and the result set filters them. Goto is inherited
     * and resolves a key under public/.
     */
    override fun getStrings(context: CompletionContext, typed: String): List<String> {
        val manifest = context.settings.getProjectFile("public/mix-manifest.json") ?: return emptyList()
        return try {
            JsonParser.parseString(String(manifest.contentsToByteArray())).asJsonObject.keySet().toList()
        } catch (e: Exception) {
            emptyList()
        }
    }
}
