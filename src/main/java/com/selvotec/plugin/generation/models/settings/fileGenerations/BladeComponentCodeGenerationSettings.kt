/*
 * Registers Blade component generation with the shared class-generation settings: a fixed id,
 * title, namespace, parent class and a single component-type option. The overrides then supply the
 * generator, the availability check, the completion provider, the name validator and the name
 * label.
 */
package com.selvotec.plugin.generation.models.settings.fileGenerations

import com.selvotec.plugin.blade.BladeSettings
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.codeGenerators.BladeComponentCodeGenerator
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.options.BladeComponentTypeOption
import com.selvotec.plugin.generation.models.settings.classGeneration.ClassCodeGenerationSettings
import com.selvotec.plugin.generation.ui.completion.NewClassCompletionProvider
import com.selvotec.plugin.generation.ui.validators.BladeComponentNameValidator

class BladeComponentCodeGenerationSettings : ClassCodeGenerationSettings(
    "createBladeComponent",
    "Create Blade Component",
    "View\\Components",
    "Illuminate\\View\\Component",
    "",
    "Laravel Ideal Blade Class Component",
    options = listOf(BladeComponentTypeOption())
) {
    /**
     * Hands this settings object to the generator along with the chosen class name and the project
     * settings.
     */
    override fun getCodeGenerator(
        generationClassName: GenerationClassName,
        settings: LaravelIdeaSettings
    ): BladeComponentCodeGenerator {
        return BladeComponentCodeGenerator(generationClassName, this, settings)
    }

    /**
     * Both conditions must hold: the framework version must support Blade components, and the
     * project must have a BladeSettings instance.
     */
    override fun isAvailable(settings: LaravelIdeaSettings): Boolean {
        return settings.frameworkVersion.bladeComponents() &&
                BladeSettings.getInstance(settings.project) != null
    }

    override fun getCompletionProvider(settings: LaravelIdeaSettings): NewClassCompletionProvider {
        return NewClassCompletionProvider("")
    }

    override fun getValidator(): BladeComponentNameValidator = BladeComponentNameValidator.INSTANCE

    override fun getNameLabel(settings: LaravelIdeaSettings): String = "Class or component(without \"x-\") name:"
}
