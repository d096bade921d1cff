/*
 * Shows a modal dialog for the cloud API token. Only on OK with a non-blank token does it store
 * the token in the project's LaravelCloudSettings and then pass the token and the settings to
 * onOk.
 */
package com.selvotec.plugin.toolwindow.laravelCloud.ui

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.selvotec.plugin.toolwindow.laravelCloud.settings.LaravelCloudSettings
import com.selvotec.plugin.extension.ui.container.createFormContainer
import javax.swing.JLabel
import javax.swing.JPasswordField

/** Asks for the cloud API token; OK stores it for the project and hands it on with the settings. */
class LaravelCloudCredentialsDialog {
    fun showDialog(project: Project, onOk: (apiToken: String, settings: LaravelCloudSettings) -> Unit) {
        val tokenField = JPasswordField(30)
        val dialog = object : DialogWrapper(project) {
            init {
                title = "Laravel Cloud"
                init()
            }

            override fun createCenterPanel() = createFormContainer().apply { addField(JLabel("API token:"), tokenField) }.panel
        }
        // Cancel returns here and onOk never runs; the token is trimmed, so input of only spaces
        // counts as empty below.
        val token = if (dialog.showAndGet()) String(tokenField.password).trim() else return
        if (token.isEmpty()) return
        val settings = LaravelCloudSettings.getInstance(project)
        // Stored before onOk runs, so the callback already sees getApiToken and isInitialized
        // reflect the new token.
        settings.setApiToken(token)
        onOk(token, settings)
    }
}
