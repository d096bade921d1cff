package com.selvotec.plugin.toolwindow.logViewer

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.ui.content.ContentFactory
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.toolwindow.logViewer.ui.LogViewerProviderPanel

/** The log viewer tool window: one content, the source panel with its issue list and detail. */
class LogViewerToolWindowFactory : ToolWindowFactory {
    override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {
        val panel = LogViewerProviderPanel(LaravelIdeaSettings.getInstance(project))
        // No display name and not lockable; this panel is the window's only content.
        val content = ContentFactory.getInstance().createContent(panel.getComponent(), "", false)
        toolWindow.contentManager.addContent(content)
    }
}
