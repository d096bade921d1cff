package com.selvotec.plugin.toolwindow.laravelCloud.settings

import com.intellij.credentialStore.CredentialAttributes
import com.intellij.credentialStore.Credentials
import com.intellij.ide.passwordSafe.PasswordSafe
import com.intellij.openapi.project.Project

/** The project's access to the vendor's cloud: its API token, kept in the password safe. */
class LaravelCloudSettings(private val project: Project) {
    companion object {
        /** Set in idea.properties (or with -D) to point the API client at another server. */
        private const val API_URL_PROPERTY = "selvotec.cloud.api"

        fun getInstance(project: Project): LaravelCloudSettings = project.getService(LaravelCloudSettings::class.java)

        /**
         * Read on every access; without the property the public API is used.
         */
        val apiUrl: String get() = System.getProperty(API_URL_PROPERTY) ?: "https://cloud.laravel.com/api"
    }

    /**
     * The key holds the project's folder, so each project keeps its own token; a project without a
     * base folder gets "null" there.
     */
    private val key = CredentialAttributes("Laravel Cloud API token ${project.baseDir?.path}")

    /** Cloud features show once the user gave a token or pointed the API elsewhere. */
    val isInitialized: Boolean get() = getApiToken(project) != null || System.getProperty(API_URL_PROPERTY) != null

    fun getApiToken(project: Project): String? = PasswordSafe.instance.getPassword(key)

    fun setApiToken(token: String) = PasswordSafe.instance.set(key, Credentials(null, token))
}
