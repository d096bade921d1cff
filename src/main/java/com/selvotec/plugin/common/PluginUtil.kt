package com.selvotec.plugin.common

import com.intellij.ide.plugins.PluginManager
import com.intellij.openapi.extensions.PluginId

object PluginUtil {
    /** The IDE's AI assistant plug-in, which log events can be handed to. */
    private val AI_ASSISTANT = PluginId.getId("com.intellij.ml.llm")

    /**
     * This looks the plug-in up by ID on every call; nothing is cached.
     */
    fun isAiPluginInstalled(): Boolean = PluginManager.isPluginInstalled(AI_ASSISTANT)
}
