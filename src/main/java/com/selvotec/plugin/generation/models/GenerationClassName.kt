package com.selvotec.plugin.generation.models

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings

/** What a generator dialog gives: the typed name (sub-namespaces after `/` or `\`) and each option's value by option id. */
class GenerationClassName(val className: String, val options: Map<String, String>) {
    /** The app namespace, then the generation's namespace, then the typed name, e.g. `\App\View\Components\Forms\Input`. */
    fun getFullClassFqn(settings: LaravelIdeaSettings, codeGenerationSettings: CodeGenerationSettings): String =
        listOf(settings.appNamespaceFqn, codeGenerationSettings.namespace.get(settings), className.replace('/', '\\'))
            .map { it.trim('\\') }.filter { it.isNotEmpty() }.joinToString("\\", prefix = "\\")
}
