package com.selvotec.plugin.toolwindow.logViewer.providers.sentry

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.selvotec.plugin.toolwindow.logViewer.settings.SentrySettingsState
import com.selvotec.plugin.extension.ui.container.createFormContainer
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPasswordField
import javax.swing.JTextField

/** Sentry's hosted service; a self-hosted server has its own address. */
private const val DEFAULT_BASE_URL = "https://sentry.io"

/**
 * Asks for the API token and the server's address. On OK the token goes to the credential store
 * and the address to [configuration]; returns the token, or null when the user cancels.
 */
fun showDialog(configuration: SentrySettingsState, project: Project): String? {
    // The stored address, or the hosted service's when none is stored.
    val dialog = SentryTokenDialog(project, configuration.loadBaseUrl() ?: DEFAULT_BASE_URL)
    if (!dialog.showAndGet()) return null
    // Stored trimmed as typed; a blank one falls back to the default next time.
    configuration.baseUrl = dialog.baseUrl
    // Each OK stores the token under a new key.
    configuration.storeToken(dialog.token)
    return dialog.token
}

private class SentryTokenDialog(project: Project, baseUrl: String) : DialogWrapper(project) {
    private val baseUrlField = JTextField(baseUrl, 30).apply { name = "baseUrl" }
    private val tokenField = JPasswordField(30).apply { name = "token" }

    val baseUrl: String get() = baseUrlField.text.trim()
    val token: String get() = String(tokenField.password).trim()

    /**
     * init() comes after the fields because it calls createCenterPanel, which uses them.
     */
    init {
        title = "Sentry API Token"
        init()
    }

    override fun createCenterPanel(): JComponent = createFormContainer().apply {
        addField(JLabel("Server URL:"), baseUrlField)
        addField(JLabel("Auth token:"), tokenField)
    }.panel
}
