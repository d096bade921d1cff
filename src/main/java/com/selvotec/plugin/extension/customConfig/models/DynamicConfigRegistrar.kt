package com.selvotec.plugin.extension.customConfig.models

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.dynamic.LaravelIdeaDynamicConfig

/** A part of the custom config that adds itself to the project's dynamic config. */
interface DynamicConfigRegistrar {
    /**
     * CustomConfig registers blade view paths first, then code generations, then completions, so a
     * part sees only what came before it.
     */
    fun register(context: RegistrarContext)
}

/** What the registrars add to; the custom config lies in the project folder, so its paths are relative to it. */
class RegistrarContext(val dynamicConfig: LaravelIdeaDynamicConfig, val settings: LaravelIdeaSettings) {
    /** The project path of a config path; null when none is given (an empty path would name the project folder). */
    fun calculatePath(path: String?): String? = path?.trim('/')?.ifEmpty { null }
}
