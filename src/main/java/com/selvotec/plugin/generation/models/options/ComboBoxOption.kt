/*
 * A general combo-box option whose choices are pairs supplied by the caller, marked as required.
 */
package com.selvotec.plugin.generation.models.options

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.fieldProviders.ComboBoxStringFieldProvider
import com.selvotec.plugin.generation.fieldProviders.FieldProvider

class ComboBoxOption(
    id: String,
    title: String,
    templateVariableName: String,
    defaultValue: String,
    private val options: List<Pair<String, String>>,
) : CodeGenerationOption(
    id = id,
    title = title,
    templateVariableName = templateVariableName,
    defaultValue = defaultValue,
    required = true,
) {

    /**
     * Ignores defaultValue and currentModuleName. A new provider is built on each call, wrapping
     * the same options list that was given at construction.
     */
    override fun getStringFieldProvider(
        settings: LaravelIdeaSettings,
        defaultValue: String?,
        currentModuleName: String,
    ): FieldProvider {
        return ComboBoxStringFieldProvider(
            option = this,
            settings = settings,
            options = options,
        )
    }
}
