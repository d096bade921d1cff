/*
 * A two-choice version of the Blade component type combo that leaves out TYPE_CLASS.
 */
package com.selvotec.plugin.generation.models.options

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.fieldProviders.ComboBoxStringFieldProvider
import com.selvotec.plugin.generation.fieldProviders.FieldProvider

/**
 * Uses the same id string and constants as BladeComponentTypeOption. A value saved there as
 * TYPE_CLASS is therefore not one of the items offered here.
 */
class SimplerBladeComponentTypeOption : CodeGenerationOption(
    "createBladeComponent.type",
    "Component type",
    "TYPE",
    BladeComponentTypeOption.TYPE_BLADE,
) {
    override fun getStringFieldProvider(
        settings: LaravelIdeaSettings,
        defaultValue: String?,
        currentModuleName: String,
    ): FieldProvider {
        return ComboBoxStringFieldProvider(
            option = this,
            settings = settings,
            options = listOf(
                BladeComponentTypeOption.TYPE_BLADE,
                BladeComponentTypeOption.TYPE_REGULAR,
            ),
        )
    }
}
