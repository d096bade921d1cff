/*
 * Stores a template file location and a fallback, resolves both in register, and has getCode read
 * the first resolvable project file and substitute parameters into it. If register has not run,
 * both parsed paths stay null and getCode returns null.
 */
package com.selvotec.plugin.extension.customConfig.models.codeGeneration

import com.selvotec.plugin.common.templates.Template
import com.selvotec.plugin.extension.customConfig.models.DynamicConfigRegistrar
import com.selvotec.plugin.extension.customConfig.models.RegistrarContext
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import java.io.IOException

class CodeGenerationFileTemplateModel : DynamicConfigRegistrar {
    var type: String = "stub"
    var path: String = ""
    private var parsedPath: String? = null
    var fallbackPath: String = ""
    private var parsedFallbackPath: String? = null
    var parameters: Map<String, String> = mapOf()

    override fun register(context: RegistrarContext) {
        parsedPath = context.calculatePath(path)
        parsedFallbackPath = context.calculatePath(fallbackPath)
    }

    fun getCode(settings: LaravelIdeaSettings, templateParameters: Map<String, String>): String? {
        // The fallback is tried only when the primary path is unresolved or getProjectFile gives
        // null for it.
        val file = (parsedPath?.let { settings.getProjectFile(it) } ?: parsedFallbackPath?.let { settings.getProjectFile(it) })
            ?: return null
        var fileText = try {
            String(file.contentsToByteArray())
        } catch (e: IOException) {
            return null
        }

        parameters.forEach {
            // Each key is replaced literally wherever it occurs, in map iteration order, so a
            // later key can match text that an earlier replacement inserted.
            fileText = fileText.replace(it.key, Template(it.value).getText(templateParameters))
        }

        return fileText
    }
}
