/*
 * Gives a file's path inside the project, shortened with cutFromCenter(60), or an empty string
 * when settings give no in-project path.
 */
package com.selvotec.plugin.common.virtualFiles

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.strings.cutFromCenter

fun VirtualFile.getFileLocationString(project: Project): String {
    return (
        LaravelIdeaSettings.getInstance(project)
        .getInProjectPath(this)
        ?.cutFromCenter(60)
        ?: ""
    )
}
