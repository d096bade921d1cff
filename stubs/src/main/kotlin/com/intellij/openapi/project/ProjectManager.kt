// Stand-in for the IntelliJ Platform's project manager: the projects the launcher opened.
package com.intellij.openapi.project

import com.intellij.openapi.project.impl.ProjectImpl
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

class ProjectManager {
    companion object {
        private val instance = ProjectManager()

        @JvmStatic
        fun getInstance(): ProjectManager = instance
    }

    private val projects = CopyOnWriteArrayList<Project>()
    val openProjects: Array<Project> get() = projects.toTypedArray()

    fun loadAndOpenProject(folder: File): Project = ProjectImpl(folder.absoluteFile).also { projects.add(it) }
}
