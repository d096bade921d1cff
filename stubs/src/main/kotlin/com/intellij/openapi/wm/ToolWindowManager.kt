// Stand-in for the IntelliJ Platform's tool window manager: a project's tool windows by id, made
// when first asked for (the host plug-ins' windows, such as Terminal, are always there).
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap

class ToolWindowManager {
    companion object {
        @JvmStatic
        fun getInstance(project: Project): ToolWindowManager = project.getService(ToolWindowManager::class.java)
    }

    private val windows = ConcurrentHashMap<String, ToolWindow>()

    /**
     * Never null here, since an unknown id makes a new window; the platform gives null.
     */
    fun getToolWindow(id: String): ToolWindow? = windows.getOrPut(id) { ToolWindow() }
}
