/*
 * Generates Livewire components from a typed name. The settings class hands its single option to
 * the generator. The generator turns the name's parts into a slash-joined class path for the file
 * template, and separately into kebab-case view segments. With a Volt root option it writes only a
 * single-file view under that root. Otherwise it writes the class from the template, then an empty
 * view under the default views path plus the prefix, and the class's render call names that same
 * view.
 */
package com.selvotec.plugin.blade.livewire

import com.jetbrains.php.blade.BladeLanguage
import com.selvotec.plugin.blade.components.getBladeTagNameFromClass
import com.selvotec.plugin.blade.livewire.volt.LivewireVoltRootOption
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.classFactories.createProjectFileAndOpen
import com.selvotec.plugin.generation.codeGenerators.FileTemplateCodeGenerator
import com.selvotec.plugin.generation.codeGenerators.parts
import com.selvotec.plugin.generation.codeGenerators.studly
import com.selvotec.plugin.generation.fieldProviders.EmptyStringFieldProvider
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.options.CodeGenerationOption
import com.selvotec.plugin.generation.models.settings.classGeneration.ClassCodeGenerationSettings
import com.selvotec.plugin.generation.ui.validators.BladeComponentNameValidator

/** The view prefix of a generated class component (`livewire.` puts `Cart/Item` at `livewire.cart.item`); kept per project. */
class LivewireViewPrefixOption : CodeGenerationOption("createLivewireComponent.view", "View prefix", "VIEW", "livewire.") {
    /**
     * The field starts from the value stored for the project, not from defaultValue.
     */
    override fun getStringFieldProvider(settings: LaravelIdeaSettings, defaultValue: String?, currentModuleName: String) =
        EmptyStringFieldProvider(getCurrentValue(settings))
}

/**
 * Livewire's generations: a class component (its class and its view under the view prefix), or with
 * [LivewireVoltRootOption] a Volt single-file component in the chosen root. Names are written as
 * class paths (`Cart/ItemList`) or component names (`cart.item-list`).
 */
class LivewireComponentCodeGenerationSettings(id: String, title: String, option: CodeGenerationOption) :
    ClassCodeGenerationSettings(id, title, "Livewire", "\\Livewire\\Component", "", "Laravel Ideal Blade Class Component", options = listOf(option)) {
    override fun getCodeGenerator(generationClassName: GenerationClassName, settings: LaravelIdeaSettings) =
        LivewireComponentCodeGenerator(generationClassName, this, settings)

    override fun getValidator() = BladeComponentNameValidator.INSTANCE

    override fun getNameLabel(settings: LaravelIdeaSettings) = "Component name:"
}

class LivewireComponentCodeGenerator(
    generationClassName: GenerationClassName,
    generation: LivewireComponentCodeGenerationSettings,
    settings: LaravelIdeaSettings,
) : FileTemplateCodeGenerator(
    GenerationClassName(parts(generationClassName.className).joinToString("/") { studly(it) }, generationClassName.options), generation, settings,
) {
    // single() holds because the settings class always passes a one-element option list.
    private val option = generation.options.single()

    /** The view prefix, or the Volt root folder. */
    private val value = optionValue(option.id) ?: option.getCurrentValue(settings)

    // Each part is kebab-cased: parts `Cart` and `ItemList` give `cart` and `item-list`.
    private val view = parts(generationClassName.className).map { getBladeTagNameFromClass(it) }

    override fun generateCode() {
        if (option is LivewireVoltRootOption) {
            writeView(value, "<?php\n\nuse Livewire\\Volt\\Component;\n\nnew class extends Component {\n}; ?>\n\n<div>\n</div>\n")
            return
        }
        super.generateCode()
        // With the prefix `livewire.`, trimming and replacing the dots gives the folder
        // `<views>/livewire`, so the view lands at `<views>/livewire/cart/item-list.blade.php`.
        writeView("${settings.views.defaultViewsPath}/${value.trim('.').replace('.', '/')}", "<div>\n</div>\n")
    }

    // With `livewire.` and those segments, RENDER is `view('livewire.cart.item-list')`, which
    // matches the view file written in generateCode.
    override fun additionalVariables() = mapOf("RENDER" to "view('$value${view.joinToString(".")}')")

    // All segments but the last become subfolders of folder; the last one names the file.
    private fun writeView(folder: String, text: String) =
        createProjectFileAndOpen(settings, "$folder/${view.dropLast(1).joinToString("/")}", "${view.last()}.blade.php", text, BladeLanguage.INSTANCE)
}
