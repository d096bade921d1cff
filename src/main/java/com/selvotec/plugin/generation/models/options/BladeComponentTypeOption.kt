/*
 * Offers a combo box for choosing a Blade component type, with three fixed choices. The constants
 * defined here are shared with SimplerBladeComponentTypeOption.
 */
package com.selvotec.plugin.generation.models.options

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.fieldProviders.ComboBoxStringFieldProvider
import com.selvotec.plugin.generation.fieldProviders.FieldProvider

class BladeComponentTypeOption : CodeGenerationOption(
    "createBladeComponent.type",
    "Component type",
    "TYPE",
    TYPE_BLADE,
) {
    /**
     * The defaultValue and currentModuleName arguments are ignored. Each label string is used for
     * both halves of its item pair through the Collection<String> constructor.
     */
    override fun getStringFieldProvider(
        settings: LaravelIdeaSettings,
        defaultValue: String?,
        currentModuleName: String,
    ): FieldProvider {
        return ComboBoxStringFieldProvider(
            option = this,
            settings = settings,
            options = listOf(
                TYPE_BLADE,
                TYPE_CLASS,
                TYPE_REGULAR,
            ),
        )
    }

    companion object {
        /**
         * These literal strings are the values that get saved and passed on, so renaming one
         * changes what is stored.
         */
        const val TYPE_BLADE = "Blade only"
        const val TYPE_CLASS = "Class only"
        const val TYPE_REGULAR = "Class and blade"
    }
}
