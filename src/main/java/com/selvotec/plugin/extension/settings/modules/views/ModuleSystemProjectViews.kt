package com.selvotec.plugin.extension.settings.modules.views

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.modules.views.models.ProjectViewRoot

/** The project's own view folders: each module's views, under the module's lower-case name (`blog::index`). */
class ModuleSystemProjectViews(settings: LaravelIdeaSettings) : ProjectViews(settings) {
    /**
     * A module with neither folder gives no root. The lower-case folder is tried first, so it wins
     * when both exist.
     */
    override fun getViewRoots(): List<ProjectViewRoot> = settings.moduleSystem.modules.mapNotNull { module ->
        // Newer module layouts use a lower-case resources folder.
        listOf("resources/views", "Resources/views").map { "${module.path}/$it" }
            .firstOrNull { settings.getProjectFile(it) != null }
            ?.let { ProjectViewRoot(module.name.lowercase(), it) }
    }
}
