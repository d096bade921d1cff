package com.selvotec.plugin.packages

import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.selvotec.plugin.common.composer.getAllPackagesInstalled
import com.selvotec.plugin.common.composer.getAllPackagesInstalledFromLock
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.dynamic.LaravelIdeaDynamicConfig
import com.selvotec.plugin.packages.models.PackageDescription

/** The project's support of package [T], or null while the project does not require that package. */
inline fun <reified T : BasePackageSupport> getPackageIfEnabled(settings: LaravelIdeaSettings): T? =
    settings.project.getService(T::class.java)?.takeIf { it.enabled() }

/** The plug-in's support of one Composer package, a project service that is on while the project requires the package. */
abstract class BasePackageSupport {
    /** The Composer package id, as composer.json names it. */
    abstract val name: String

    /**
     * What the settings show for the package.
     */
    abstract val description: PackageDescription

    /** The open project holding this very instance (a light service gets no constructor argument); not kept, as a null would stick. */
    private val project: Project?
        get() = ProjectManager.getInstance().openProjects.firstOrNull { it.getService(javaClass) === this }

    /** composer.json requires the package, or composer.lock has it installed. */
    fun enabled(): Boolean {
        // When no open project holds this instance, the package counts as off.
        val settings = LaravelIdeaSettings.getInstance(project ?: return false)
        // Either file is enough. A missing file gives null, and `== true` turns that into false.
        return settings.getProjectFile("composer.json")?.let { name in getAllPackagesInstalled(it) } == true ||
            settings.getProjectFile("composer.lock")?.let { name in getAllPackagesInstalledFromLock(it) } == true
    }

    /** Adds what the package brings (views, routes, components, ...); most bring nothing there. */
    open fun updateDynamicConfig(settings: LaravelIdeaSettings, config: LaravelIdeaDynamicConfig) {}
}
