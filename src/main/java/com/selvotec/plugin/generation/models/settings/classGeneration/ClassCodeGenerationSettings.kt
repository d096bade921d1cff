/*
 * Adds what a class generation's dialog needs: a per-project class suffix, a label and completion
 * for the name field, and a validator for the typed name. Subclasses may override the label, the
 * completion provider and the validator. The suffix is read from the settings on each call, so a
 * changed suffix takes effect the next time it is read.
 */
package com.selvotec.plugin.generation.models.settings.classGeneration

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.options.CodeGenerationOption
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.selvotec.plugin.generation.models.settings.CodeGenerationValue
import com.selvotec.plugin.generation.ui.completion.DirectoryBasedCompletionProvider
import com.selvotec.plugin.generation.ui.completion.NewClassCompletionProvider
import com.selvotec.plugin.generation.ui.validators.ValueValidator

/**
 * A generation of one class from the file template [templateName]; the typed name gets the
 * project's class suffix. [defaultDirectory] and [availableInTheNewMenu] are for the New menu.
 */
abstract class ClassCodeGenerationSettings(
    id: String,
    title: String,
    defaultNamespace: String,
    defaultBaseClass: String,
    classSuffix: String,
    val templateName: String,
    defaultDirectory: String = "",
    options: List<CodeGenerationOption> = emptyList(),
    availableInTheNewMenu: Boolean = false,
) : CodeGenerationSettings(id, title, defaultNamespace, defaultBaseClass, options) {
    /**
     * Stored under `<id>.suffix`, next to the namespace and base class keys, so each generation
     * keeps its own suffix per project; the constructor argument is only the default.
     */
    private val classSuffix = CodeGenerationValue("$id.suffix", classSuffix)

    fun getClassSuffix(settings: LaravelIdeaSettings): String = classSuffix.get(settings)

    fun changeClassSuffix(settings: LaravelIdeaSettings, suffix: String) = classSuffix.set(settings, suffix)

    open fun getNameLabel(settings: LaravelIdeaSettings): String = "Class name:"

    /**
     * A new provider is built on each call with the suffix as it stands at that moment, so a later
     * `changeClassSuffix` does not reach a provider that already exists.
     */
    open fun getCompletionProvider(settings: LaravelIdeaSettings): DirectoryBasedCompletionProvider =
        NewClassCompletionProvider(getClassSuffix(settings))

    /** Class names, optionally under sub-namespaces written with `/` or `\`. */
    open fun getValidator(): ValueValidator = ValueValidator {
        // Each segment must start with a letter or underscore and continue with word characters.
        // For example, `Forms/AlertBanner` and `Forms\Input` pass, while `2fa`, `Forms/` and an
        // empty string fail.
        if (it.matches(Regex("""[A-Za-z_]\w*([/\\][A-Za-z_]\w*)*"""))) null else "Not a class name"
    }
}
