/*
 * Opens the IDE settings dialog at the plug-in's page from a toolbar action.
 */
package com.selvotec.plugin.toolwindow.logViewer.ui

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import javax.swing.Icon

/** Opens the plug-in's settings page. */
class SettingsProviderAction(private val project: Project, icon: Icon) :
    AnAction("Settings", "Open the plug-in's settings", icon) {
    override fun actionPerformed(event: AnActionEvent) {
        // Selects the configurable shown under the name "Helper Code" when the dialog opens.
        ShowSettingsUtil.getInstance().showSettingsDialog(project, "Helper Code")
    }

    /**
     * There is no update() override, so the background thread is enough.
     */
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
