package com.selvotec.plugin.extension.settings.modules

import com.selvotec.plugin.common.composer.getAllPsrRoots
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.modules.views.ModuleSystemProjectViews
import com.selvotec.plugin.extension.settings.modules.views.ProjectViews

/** A module of a modular project: its [name] and its folder, relative to the framework root. */
data class Module(val name: String, val path: String)

/**
 * The project's modules: the folders under `Modules/`, the layout of the modules package that
 * `module_path()` belongs to.
 */
class ModuleSystem(private val settings: LaravelIdeaSettings) {
    /**
     * Read from disk on each access. Without a Modules folder it is empty; plain files there are
     * not modules.
     */
    val modules: List<Module>
        get() = settings.getProjectFile(MODULES_DIRECTORY)?.children.orEmpty()
            .filter { it.isDirectory }
            .map { Module(it.name, "$MODULES_DIRECTORY/${it.name}") }

    /**
     * Built once, but its roots read [modules] again on each call.
     */
    val projectViews: ProjectViews = ModuleSystemProjectViews(settings)

    /** The namespaces of the module's composer.json, else `\Modules\<Name>`. */
    fun getModuleNamespaces(module: Module): Collection<String> =
        settings.getProjectFile("${module.path}/composer.json")?.let { getAllPsrRoots(it).values.distinct() }
            ?.takeIf { it.isNotEmpty() }
            ?: listOf("\\$MODULES_DIRECTORY\\${module.name}")

    private companion object {
        // Both the folder and the fallback namespace root: a module `Blog` falls back to
        // `\Modules\Blog`.
        const val MODULES_DIRECTORY = "Modules"
    }
}
