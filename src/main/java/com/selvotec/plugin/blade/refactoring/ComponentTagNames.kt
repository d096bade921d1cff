package com.selvotec.plugin.blade.refactoring

import com.intellij.psi.PsiFile
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

/**
 * Stands for the settings' Blade component manager until it joins; its member of the same name then
 * takes over from this extension, and this file goes.
 */
internal val LaravelIdeaSettings.bladeComponentManager: DefaultComponentTagNames
    get() = DefaultComponentTagNames(this)

/** The framework's own `<x-…>` tag names: kebab-case of the path under `app/View/Components` or `<views>/components`. */
internal class DefaultComponentTagNames(private val settings: LaravelIdeaSettings) {
    fun getTagNamesForPhpClass(fqn: String): List<String> {
        val path = fqn.removePrefix("${settings.appNamespaceFqn}\\View\\Components\\").takeIf { it != fqn } ?: return emptyList()
        return listOf("x-" + path.split('\\').joinToString(".") { it.replace(Regex("(?<=[a-z0-9])(?=[A-Z])"), "-").lowercase() })
    }

    fun getTagNamesForViewFile(file: PsiFile): List<String> {
        val name = file.virtualFile?.let { settings.moduleSystem.projectViews.getViewName(it) } ?: return emptyList()
        val path = name.removePrefix("components.").takeIf { it != name } ?: return emptyList()
        return listOf("x-" + path.removeSuffix(".index"))
    }
}
