package com.selvotec.plugin.generation.models.options

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

/** One choice of a code generation's dialog (a folder, a kind), known by its [id]. */
abstract class CodeGenerationOption(
    val id: String,
    title: String,
    templateVariableName: String,
    private val defaultValue: String,
    required: Boolean = false,
) {
    /** The value the option has now: its default until the dialog saves a choice. */
    open fun getCurrentValue(settings: LaravelIdeaSettings): String? = defaultValue
}
