/*
 * Describes a component directory by path and namespace, with prefix and view namespace defaulting
 * to empty, and lists the view files found under that directory.
 */
package com.selvotec.plugin.extension.settings.dynamic.blade

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.modules.views.models.ProjectViewInfo
import com.selvotec.plugin.extension.settings.modules.views.models.ViewFile

class BladeComponentRoot(
    val path: String,
    val namespace: String,
    val prefix: String = "",
    val viewNamespace: String = "",
){

    fun getAllViews(settings: LaravelIdeaSettings): List<ViewFile> {
        val bladeViewInfo = ProjectViewInfo.bladeInfo
        // An unresolved path yields an empty list instead of an error, and the same
        // framework-version flag is passed for both trailing arguments.
        return settings.getProjectFile(path)?.let {
            bladeViewInfo.getAllDirectoryViews(
                namespace, it,
                settings.frameworkVersion.hasComponentsIndexFileSuffix,
                settings.frameworkVersion.hasComponentsIndexFileSuffix
            )
        } ?: emptyList()
    }



}
