// Stand-in for the IntelliJ Platform's project manager: opens a folder as a project and lists the open ones.
package com.intellij.openapi.project

import com.intellij.openapi.project.impl.ProjectImpl
import java.io.File
import java.util.Collections
import java.util.WeakHashMap

class ProjectManager {
    companion object {
        private val instance = ProjectManager()

        @JvmStatic
        fun getInstance(): ProjectManager = instance
    }

    /** Projects are never closed here, so "open" means still in use: held weakly. */
    private val opened = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap<Project, Boolean>()))

    /** The project that holds the settings of new projects; it has no files, so its folder is the temporary one. */
    val defaultProject: Project by lazy { ProjectImpl(File(System.getProperty("java.io.tmpdir"))) }

    fun loadAndOpenProject(folder: File): Project = ProjectImpl(folder.absoluteFile).also { opened.add(it) }

    val openProjects: Array<Project> get() = synchronized(opened) { opened.toTypedArray() }
}
