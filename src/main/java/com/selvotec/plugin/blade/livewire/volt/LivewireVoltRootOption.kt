/*
 * Gives the code generation dialog a Component Root Folder field filled from the Volt roots,
 * falling back to the livewire folder under the default views path.
 */
package com.selvotec.plugin.blade.livewire.volt

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.fieldProviders.ComboBoxStringFieldProvider
import com.selvotec.plugin.generation.fieldProviders.EmptyStringFieldProvider
import com.selvotec.plugin.generation.fieldProviders.FieldProvider
import com.selvotec.plugin.generation.models.options.CodeGenerationOption
import com.lorlalin.plugin_pack.strings.clearFileName

class LivewireVoltRootOption : CodeGenerationOption("createLivewireVoltComponent.root", "Component Root Folder", "", "") {
    override fun getStringFieldProvider(
        settings: LaravelIdeaSettings,
        defaultValue: String?,
        currentModuleName: String
    ): FieldProvider {
        val project = settings.project

        // A missing service, disabled Volt or no mounted roots all fall through to the default.
        project.getService(LivewireVoltPackage::class.java)?.run {
            if (enabled()) {
                val roots = this.roots
                if (roots.isNotEmpty()) {
                    // One root is used as it is; two or more let the user choose in a combo box.
                    if (roots.size == 1) {
                        return EmptyStringFieldProvider(roots.first())
                    } else {
                        return ComboBoxStringFieldProvider(this@LivewireVoltRootOption, settings, roots)
                    }
                }
            }
        }

        return defaultValue(settings)
    }

    private fun defaultValue(settings: LaravelIdeaSettings): EmptyStringFieldProvider {
        // The default is the livewire subfolder of the default views path.
        return EmptyStringFieldProvider("${settings.views.defaultViewsPath.clearFileName()}/livewire")
    }
}
