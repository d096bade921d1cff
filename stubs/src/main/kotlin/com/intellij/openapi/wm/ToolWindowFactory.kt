// Stand-in for the IntelliJ Platform's tool windows: a factory fills a tool window's contents when
// it is opened (the launcher's `toolwindow ID` command).
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project
import com.intellij.ui.content.ContentManager

interface ToolWindowFactory {
    fun createToolWindowContent(project: Project, toolWindow: ToolWindow)
}

class ToolWindow {
    val contentManager = ContentManager()

    var isVisible = false
        private set

    fun show() {
        isVisible = true
    }
}
