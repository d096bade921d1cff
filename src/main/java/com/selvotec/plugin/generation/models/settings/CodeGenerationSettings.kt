package com.selvotec.plugin.generation.models.settings

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.codeGenerators.CodeGenerator
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.options.CodeGenerationOption

/**
 * One kind of code that the plug-in can generate, found by [id] in the settings' registry. Where the
 * class goes and what it extends are per-project values the user may change.
 */
abstract class CodeGenerationSettings(
    val id: String,
    val title: String,
    defaultNamespace: String,
    defaultBaseClass: String,
    val options: List<CodeGenerationOption> = emptyList(),
) {
    /** Relative to the application's namespace, e.g. `View\Components`. */
    val namespace = CodeGenerationValue("$id.namespace", defaultNamespace)

    /**
     * Stored as `<id>.baseClass` beside `<id>.namespace`. Ids must differ between generations, or
     * their stored values mix.
     */
    val baseClass = CodeGenerationValue("$id.baseClass", defaultBaseClass)

    abstract fun getCodeGenerator(generationClassName: GenerationClassName, settings: LaravelIdeaSettings): CodeGenerator

    /**
     * An unavailable generation is left out of the popup, and the Blade action then does nothing.
     */
    open fun isAvailable(settings: LaravelIdeaSettings): Boolean = true

    /** The base class used when [baseClass] names no known class. */
    open fun getFallbackBaseClass(): String? = null
}

/** A value stored per project under [key]; [default] until the user changes it. */
class CodeGenerationValue(private val key: String, private val default: String) {
    /**
     * Any stored value, even an empty string, wins over the default; only a missing key gives the
     * default.
     */
    fun get(settings: LaravelIdeaSettings): String = settings.state.codeGeneration[key] ?: default

    fun set(settings: LaravelIdeaSettings, value: String) {
        settings.state.codeGeneration[key] = value
    }
}
