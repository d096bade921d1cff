/*
 * Supplies Sentry issues to the log viewer and runs its configuration flow, using the project's
 * Sentry settings. getIssues loads the API token, fetches issues through SentryApiClient and sorts
 * them by last-seen time. On failure it posts an error notification with invokeLater and returns
 * an empty list. configure asks for a new token on first setup, or loads the stored one in the
 * background, and then shows SentryConfigDialog. It notifies listeners only when the dialog is
 * confirmed.
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.sentry

import com.intellij.icons.AllIcons
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.project.Project
import com.selvotec.plugin.common.threading.runInBackgroundThenUi
import com.selvotec.plugin.extension.notifications.NotificationAction
import com.selvotec.plugin.extension.notifications.showNotificationError
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.toolwindow.logViewer.data.LogEventsProvider
import com.selvotec.plugin.toolwindow.logViewer.data.LogIssue
import com.selvotec.plugin.toolwindow.logViewer.settings.LogViewerSettings

class SentryLogEventsProvider(private val settings: LaravelIdeaSettings) : LogEventsProvider() {
    /**
     * This is read once at construction, and clearConfiguration and the notification action mutate
     * this same object.
     */
    private val configuration = LogViewerSettings.getInstance(settings.project).state.sentry

    override val name = "Sentry"

    override val icon = AllIcons.General.Web

    override val tooltip = "Sentry log entries"

    /**
     * This check also requires a slug and project id, but getIssues checks only the configured
     * flag.
     */
    override val isConfigured get() = configuration.configured &&
            configuration.organizationSlug.isNotBlank() &&
            configuration.projectId.isNotBlank()

    override fun getIssues(): List<LogIssue> {
        if (!configuration.configured) {
            return emptyList()
        }

        val token = configuration.loadToken(settings.project)
        if (token == null) {
            // invokeLater posts the notification to the event dispatch thread instead of showing
            // it from the calling thread.
            invokeLater {
                showTokenLostNotification(settings.project)
            }
            return emptyList()
        }

        return try {
            // Throwing inside the try sends a missing base URL to the same error notification as
            // fetch failures.
            val baseUrl = configuration.loadBaseUrl() ?: throw SentryApiException("Sentry API base URL is not set")
            val apiClient = SentryApiClient(configuration, baseUrl, token)
            apiClient.fetchIssues()
                .map { SentryIssue(it, apiClient) }
                .sortedByDescending { it.lastSeen() }
        } catch (e: Exception) {
            invokeLater {
                showNotificationError(
                    settings.project,
                    "Failed to fetch Sentry issues",
                    e.message ?: "Unknown error",
                )
            }
            emptyList()
        }
    }

    override fun configure() {
        val project = settings.project

        // A blank credentialsUuid means no token is stored yet. If showDialog returns null,
        // configuration is aborted before the config dialog opens.
        if (configuration.credentialsUuid.isBlank()) {
            val token = showDialog(configuration, project) ?: return
            if (!SentryConfigDialog(project, this, configuration, token).showAndGet()) {
                return
            }
            notifyConfigurationChanged()
            return
        }

        // The token is loaded on a background thread, and the dialog is shown in the then
        // callback.
        project.runInBackgroundThenUi(
            run = { configuration.loadToken(project) },
            then = { token ->
                if (token == null) {
                    showTokenLostNotification(project)
                    return@runInBackgroundThenUi
                }

                if (!SentryConfigDialog(project, this, configuration, token).showAndGet()) {
                    return@runInBackgroundThenUi
                }

                notifyConfigurationChanged()
            }
        )
    }

    private fun showTokenLostNotification(project: Project) {
        showNotificationError(
            project,
            "Failed to fetch Sentry API token",
            "Please check your Sentry API token",
            listOf(NotificationAction("Configure") {
                // Clearing the id sends the next configure call into the first-setup branch, which
                // prompts for a new token.
                configuration.credentialsUuid = ""
                configure()
            })
        )
    }

    override fun clearConfiguration() {
        // The stored state is cleared before listeners are told, so they see the empty
        // configuration.
        configuration.clear()
        notifyConfigurationChanged()
    }
}
