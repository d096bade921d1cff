/*
 * Class-generation settings whose behaviour is injected through constructor lambdas and nullable
 * overrides rather than through subclassing. Generator creation goes through getGenerator, which
 * by default builds a FileTemplateCodeGenerator. Availability goes through availableClosure, which
 * by default always returns true.
 */
package com.selvotec.plugin.generation.models.settings.classGeneration

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.codeGenerators.CodeGenerator
import com.selvotec.plugin.generation.codeGenerators.FileTemplateCodeGenerator
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.options.CodeGenerationOption

class StandardClassCodeGenerationSettings(
    id: String,
    title: String,
    defaultNamespace: String,
    defaultBaseClass: String,
    classSuffix: String,
    templateName: String,
    defaultDirectory: String = "",
    options: List<CodeGenerationOption> = emptyList(),
    private val getGenerator: (
        generationClassName: GenerationClassName,
        generationSettings: StandardClassCodeGenerationSettings,
        settings: LaravelIdeaSettings,
    ) -> CodeGenerator = { generationClassName, generationSettings, settings ->
        FileTemplateCodeGenerator(
            generationClassName = generationClassName,
            generationOptions = generationSettings,
            settings = settings
        )
    },
    private val availableClosure: (LaravelIdeaSettings) -> Boolean = { true },
    availableInTheNewMenu: Boolean = false,
    private val fallbackBaseClass: String? = null,
    private val overridenLabel: String? = null,
) : ClassCodeGenerationSettings(
    id = id,
    title = title,
    defaultNamespace = defaultNamespace,
    defaultBaseClass = defaultBaseClass,
    classSuffix = classSuffix,
    templateName = templateName,
    defaultDirectory = defaultDirectory,
    options = options,
    availableInTheNewMenu = availableInTheNewMenu,
) {

    // Passes this instance along, so the generator reads these same settings, including any
    // options given at construction.
    override fun getCodeGenerator(
        generationClassName: GenerationClassName,
        settings: LaravelIdeaSettings,
    ): CodeGenerator {
        return getGenerator(generationClassName, this, settings)
    }

    // Delegates entirely to the closure. With the default closure, the settings are available
    // whatever LaravelIdeaSettings contains.
    override fun isAvailable(settings: LaravelIdeaSettings): Boolean {
        return availableClosure(settings)
    }

    // A null fallbackBaseClass or overridenLabel defers to the parent class. For example,
    // overridenLabel "Name" makes getNameLabel return "Name" for any settings.
    override fun getFallbackBaseClass() = fallbackBaseClass ?: super.getFallbackBaseClass()
    override fun getNameLabel(settings: LaravelIdeaSettings) = overridenLabel ?: super.getNameLabel(settings)
}
