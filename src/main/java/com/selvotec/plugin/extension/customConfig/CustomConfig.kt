/*
 * Reads the project's custom config file with Gson and adds its blade view paths, code generations
 * and completions to the dynamic config. load finds and parses the file, then hands the result to
 * register, which wraps the dynamic config and settings in one RegistrarContext shared by every
 * part. Completions do not register themselves: each model goes to the first extension-point
 * contributor that knows its kind, and that registrar is applied once per condition.
 */
package com.selvotec.plugin.extension.customConfig

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.intellij.openapi.vfs.VfsUtilCore
import com.selvotec.plugin.extension.customConfig.models.RegistrarContext
import com.selvotec.plugin.extension.customConfig.models.blade.BladeViewPath
import com.selvotec.plugin.extension.customConfig.models.codeGeneration.CodeGenerationModel
import com.selvotec.plugin.extension.customConfig.models.completion.CompletionRegistrar
import com.selvotec.plugin.extension.customConfig.models.completion.CompletionsModel
import com.selvotec.plugin.extension.extensionPoints.ExtensionPoints
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.dynamic.LaravelIdeaDynamicConfig

/** The project's custom config: the JSON file [FILE_NAME] in the project folder. */
class CustomConfig {
    /**
     * Gson fills these fields by reflection through the no-argument constructor, so a key missing
     * from the JSON keeps its empty default.
     */
    var completions: List<CompletionsModel> = emptyList()
    var bladeViewPaths: List<BladeViewPath> = emptyList()
    var codeGenerations: List<CodeGenerationModel> = emptyList()

    /** Adds the parts to [dynamicConfig], each through its registrar. */
    fun register(settings: LaravelIdeaSettings, dynamicConfig: LaravelIdeaDynamicConfig) {
        val context = RegistrarContext(dynamicConfig, settings)
        bladeViewPaths.forEach { it.register(context) }
        codeGenerations.forEach { it.register(context) }
        val contributors = ExtensionPoints.instance.getCustomConfigCompletionContributors()
        for (model in completions) {
            @Suppress("UNCHECKED_CAST")
            val registrar = contributors.firstNotNullOfOrNull { it.getCompletion(settings.project, model) } as CompletionRegistrar<Any?>? ?: continue
            // A condition that yields no registrar adds nothing for this model.
            model.conditions.forEach { condition -> condition.createRegistrar<Any?>()?.let { registrar.register(model, context, it) } }
        }
    }

    companion object {
        const val FILE_NAME = "custom-config.json"

        /** Adds the file's parts to [dynamicConfig]; a missing or malformed file adds nothing. */
        fun load(settings: LaravelIdeaSettings, dynamicConfig: LaravelIdeaDynamicConfig) {
            val file = settings.getProjectFile(FILE_NAME) ?: return
            val config = try {
                // An empty file makes Gson return null, which also adds nothing. Syntax errors
                // arrive as subclasses of JsonParseException.
                Gson().fromJson(VfsUtilCore.loadText(file), CustomConfig::class.java) ?: return
            } catch (e: JsonParseException) {
                return
            }
            config.register(settings, dynamicConfig)
        }
    }
}
