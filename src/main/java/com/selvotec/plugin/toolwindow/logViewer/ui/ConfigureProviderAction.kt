package com.selvotec.plugin.toolwindow.logViewer.ui

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import javax.swing.Icon

/** Opens the setup of the source the panel shows at the moment of the click. */
class ConfigureProviderAction(
    private val panel: LogViewerProviderPanel,
    text: String,
    description: String?,
    icon: Icon?,
) : AnAction(text, description, icon) {
    /**
     * The panel's provider is read at click time, so switching sources needs no new action.
     */
    override fun actionPerformed(event: AnActionEvent) {
        panel.currentProvider.configure()
    }

    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
