package com.selvotec.plugin.toolwindow.logViewer.settings

import com.intellij.credentialStore.CredentialAttributes
import com.intellij.credentialStore.Credentials
import com.intellij.credentialStore.generateServiceName
import com.intellij.ide.passwordSafe.PasswordSafe
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.project.Project
import java.util.UUID

/**
 * The log viewer's per-project choices: which source the tool window shows, and each source's
 * settings. Kept in the workspace file, since log folders and tracker projects are a user's own.
 */
@State(name = "LaravelIdeaLogViewer", storages = [Storage("workspace.xml")])
class LogViewerSettings : PersistentStateComponent<LogViewerSettings.State> {
    companion object {
        @JvmStatic
        fun getInstance(project: Project): LogViewerSettings = project.getService(LogViewerSettings::class.java)
    }

    /**
     * Mutable fields with defaults let the platform's serializer create a State and fill in what
     * the file holds.
     */
    class State {
        var general = GeneralSettingsState()
        var logFiles = LogFileDirectorySettingsState()
        var sentry = SentrySettingsState()
    }

    /**
     * The defaults apply until loadState runs.
     */
    private var settingsState = State()

    override fun getState(): State = settingsState

    override fun loadState(state: State) {
        // References taken from getState before this keep the replaced object.
        settingsState = state
    }
}

class GeneralSettingsState {
    /** Name of the source shown last; null until the user picks one. */
    var selectedProvider: String? = null
}

/**
 * The framework writes its logs to storage/logs, so a new project's log source works without
 * setup; clearing it asks the user to configure it again.
 */
class LogFileDirectorySettingsState {
    /**
     * clear() sets this false; OK in the configuration dialog sets it true again.
     */
    var configured: Boolean = true

    /** Folder relative to the project root. */
    var logsDirectory: String = DEFAULT_LOGS_DIRECTORY

    /** Newest files read per load; daily logs would otherwise read weeks of files. */
    var maxFilesToParse: Int = DEFAULT_MAX_FILES

    fun clear() {
        configured = false
        logsDirectory = DEFAULT_LOGS_DIRECTORY
        maxFilesToParse = DEFAULT_MAX_FILES
    }

    companion object {
        const val DEFAULT_LOGS_DIRECTORY = "storage/logs"
        const val DEFAULT_MAX_FILES = 5
    }
}

/**
 * Where the error tracker is and which of its projects to show. The API token is a secret, so only
 * the key it is stored under in the IDE's credential store is kept here.
 */
class SentrySettingsState {
    var configured: Boolean = false
    var baseUrl: String = ""
    var organizationSlug: String = ""
    var projectId: String = ""

    /** Key of the stored token; blank when no token was stored. */
    var credentialsUuid: String = ""

    /** The stored token, or null when it is gone (another machine, a cleared store). */
    fun loadToken(project: Project): String? =
        credentialsUuid.takeIf { it.isNotBlank() }?.let { PasswordSafe.instance.getPassword(credentialAttributes(it)) }

    /** Stores [token] under a new key, so a token left from an earlier setup is never read again. */
    fun storeToken(token: String) {
        // A random key per store; only the key is persisted here.
        credentialsUuid = UUID.randomUUID().toString()
        PasswordSafe.instance.set(credentialAttributes(credentialsUuid), Credentials(null, token))
    }

    /**
     * Blank counts as unset, so callers fall back to their default.
     */
    fun loadBaseUrl(): String? = baseUrl.takeIf { it.isNotBlank() }

    /** Forgets the setup and the stored token. */
    fun clear() {
        // Setting null removes the stored entry.
        if (credentialsUuid.isNotBlank()) PasswordSafe.instance.set(credentialAttributes(credentialsUuid), null)
        configured = false
        baseUrl = ""
        organizationSlug = ""
        projectId = ""
        credentialsUuid = ""
    }

    /**
     * The fixed prefix plus the key names one entry per stored token.
     */
    private fun credentialAttributes(key: String) = CredentialAttributes(generateServiceName("Laravel Idea Sentry", key))
}
