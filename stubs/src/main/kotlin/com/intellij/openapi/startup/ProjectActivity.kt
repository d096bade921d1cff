// Stand-in for the IntelliJ Platform's post-startup activity, run by the launcher once the
// project is open.
package com.intellij.openapi.startup

import com.intellij.openapi.project.Project

interface ProjectActivity {
    suspend fun execute(project: Project)
}
