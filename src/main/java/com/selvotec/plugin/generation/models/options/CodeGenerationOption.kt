package com.selvotec.plugin.generation.models.options

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.fieldProviders.FieldProvider
import com.selvotec.plugin.generation.models.settings.CodeGenerationValue

/**
 * One choice of a generator dialog; its value reaches the template as [templateVariableName] and is
 * kept per project, so the next dialog starts with it.
 */
abstract class CodeGenerationOption(
    val id: String,
    val title: String,
    val templateVariableName: String,
    defaultValue: String,
    required: Boolean = false,
) {
    /**
     * Stored under the option id alone, so options sharing an id share one stored value.
     */
    private val value = CodeGenerationValue(id, defaultValue)

    /**
     * The dialog passes null as the default and an empty module name.
     */
    abstract fun getStringFieldProvider(settings: LaravelIdeaSettings, defaultValue: String?, currentModuleName: String): FieldProvider

    fun getCurrentValue(settings: LaravelIdeaSettings): String = value.get(settings)

    fun saveValue(settings: LaravelIdeaSettings, value: String) = this.value.set(settings, value)
}
