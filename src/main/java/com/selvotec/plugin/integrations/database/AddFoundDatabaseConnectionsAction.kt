/*
 * Collects the database connections every registered provider finds in the open project and passes
 * them to a dialog that adds the chosen ones. When no provider finds any, an info notification is
 * shown in place of the dialog.
 */
package com.selvotec.plugin.integrations.database

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.selvotec.plugin.extension.extensionPoints.ExtensionPoints
import com.selvotec.plugin.extension.notifications.showNotificationInfo
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

/** Tools › Add Found Database Connections: what every connection provider finds, offered as data sources. */
class AddFoundDatabaseConnectionsAction : AnAction("Add Found Database Connections") {
    override fun actionPerformed(event: AnActionEvent) {
        // Without a project there is nothing to search, so the action does nothing.
        val project = event.project ?: return
        // Each provider's list is appended in the order the extension point returns providers;
        // duplicates between providers are kept.
        val connections = ExtensionPoints.instance.getDatabaseConnectionProviders().flatMap { it.getConnectionInfos(project) }
        if (connections.isEmpty()) {
            showNotificationInfo(project, "Database Connections", "No database connections found in the project")
            return
        }
        AddFoundDatabaseConnectionDialog(LaravelIdeaSettings.getInstance(project), connections).showAndAddConnections()
    }
}
