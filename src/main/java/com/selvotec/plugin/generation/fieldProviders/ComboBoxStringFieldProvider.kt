/*
 * Wraps a fixed list of string choices in a combo box that serves as a code-generation field. The
 * combo is built once, and on construction it is reset to the value this option has stored in the
 * settings. Reading the value hands back the current selection and also writes it back to the
 * settings as a side effect.
 */
package com.selvotec.plugin.generation.fieldProviders

import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ValidationInfo
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.options.CodeGenerationOption
import com.selvotec.plugin.generation.nameFields.NameField
import com.lorlalin.plugin_pack.ui.ComboBoxItem
import com.lorlalin.plugin_pack.ui.ComboBoxItems

class ComboBoxStringFieldProvider(
        private val option: CodeGenerationOption,
        private val settings: LaravelIdeaSettings,
        options: List<Pair<String, String>>,
) : FieldProvider {

    /**
     * Although declared lazy, the init block reads this right after construction, so the items are
     * always created together with the provider.
     */
    private val items: ComboBoxItems<String> by lazy {
        ComboBoxItems(options)
    }

    init {
        items.reset(option.getCurrentValue(settings))
    }

    /**
     * Turns each plain string into a pair of itself, so "Blade only" becomes ("Blade only", "Blade
     * only").
     */
    constructor(
            option: CodeGenerationOption,
            settings: LaravelIdeaSettings,
            options: Collection<String>,
    ) : this(option, settings, options.map { it to it })


    /**
     * The nameField argument is ignored, and every call returns the same combo box instance.
     */
    override fun createComponent(nameField: NameField): ComboBox<ComboBoxItem<String>> {
        return items.comboBox
    }

    /**
     * Each call saves the selection through option.saveValue before returning it; with nothing
     * selected it throws NoSuchFieldError instead.
     */
    override fun getStringValue(): String {
        return items.selected()?.also {
            option.saveValue(settings, it)
        } ?: throw NoSuchFieldError("No string field")
    }

    /**
     * Null means this field never reports a validation error.
     */
    override fun validate(): ValidationInfo? = null
}
