// Stand-in for the IntelliJ Platform's run-once helper: the project's properties remember what ran.
package com.intellij.ide.util

import com.intellij.openapi.project.Project

object RunOnceUtil {
    @JvmStatic
    fun runOnceForProject(project: Project, id: String, activity: Runnable): Boolean {
        val properties = PropertiesComponent.getInstance(project)
        if (properties.getBoolean("RunOnceActivity.$id")) return false
        properties.setValue("RunOnceActivity.$id", true)
        activity.run()
        return true
    }
}
