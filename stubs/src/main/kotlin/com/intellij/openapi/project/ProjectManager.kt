// Stand-in for the IntelliJ Platform's project manager: opens a folder as a project.
package com.intellij.openapi.project

import com.intellij.openapi.project.impl.ProjectImpl
import java.io.File

class ProjectManager {
    companion object {
        private val instance = ProjectManager()

        @JvmStatic
        fun getInstance(): ProjectManager = instance
    }

    fun loadAndOpenProject(folder: File): Project = ProjectImpl(folder.absoluteFile)
}
