package com.selvotec.plugin.extension.settings.dynamic

import com.selvotec.plugin.extension.settings.modules.views.models.ProjectViewInfo
import com.selvotec.plugin.extension.settings.modules.views.models.ProjectViewRoot
import com.lorlalin.plugin_pack.linkedListOf

/** The view folders that the packages and the custom config add. */
class ViewDynamicConfig {
    /**
     * Roots must be added before finishSetup(); later ones do not reach projectViewInfo.
     */
    val viewRoots = linkedListOf<ProjectViewRoot>()

    /** The added folders, or null when there are none; set by [finishSetup]. */
    var projectViewInfo: ProjectViewInfo? = null
        private set

    fun finishSetup() {
        // toList() takes a copy, so projectViewInfo stays as it is until the next call.
        projectViewInfo = viewRoots.takeIf { it.isNotEmpty() }?.let { ProjectViewInfo(it.toList()) }
    }
}

// Parts that LaravelIdeaDynamicConfig declares but that nothing in this plug-in fills or reads.
class DatabaseDynamicConfig

class HelperCodeDynamicConfig

class JsDynamicConfig

class InertiaDynamicConfig
