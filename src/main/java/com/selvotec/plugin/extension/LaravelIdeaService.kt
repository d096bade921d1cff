/*
 * Application-level service that holds the extension point registry, built once at construction,
 * and picks a database metadata source for models from it, consulting personal settings only when
 * more than one source is registered.
 */
package com.selvotec.plugin.extension

import com.intellij.ide.plugins.PluginManager
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.selvotec.plugin.eloquent.database.DatabaseMetaSource
import com.selvotec.plugin.extension.extensionPoints.DefaultExtensionPoints
import com.selvotec.plugin.extension.extensionPoints.ExtensionPoints
import com.selvotec.plugin.extension.extensionPoints.PluginExtensionPoints
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

@Service(Service.Level.APP)
class LaravelIdeaService {

    companion object {
        fun getInstance(): LaravelIdeaService = ApplicationManager.getApplication().getService(LaravelIdeaService::class.java)
    }

    val extensionPoints: ExtensionPoints = run {
        // Unit test mode uses a fixed id; otherwise the id comes from the plugin that loaded this
        // class, and with no such plugin the default extension points are used.
        val pluginId = if (ApplicationManager.getApplication().isUnitTestMode) {
            "com.selvotec.plugin"
        } else {
            PluginManager.getPluginByClass(LaravelIdeaService::class.java)?.pluginId?.idString
        }

        if (pluginId != null) {
            PluginExtensionPoints(pluginId)
        } else {
            DefaultExtensionPoints()
        }
    }

    fun getDatabaseMetaSource(settings: LaravelIdeaSettings): DatabaseMetaSource? {
        val sources = extensionPoints.getDatabaseMetaSources()
        if (sources.isEmpty()) return null
        if (sources.size == 1) return sources.first()
        val chosenMetaSource = settings.personalSettings().helperCode.modelsDatabaseMetaSource
        // Gives null when no registered source's id equals the configured one.
        return sources.firstOrNull { it.id == chosenMetaSource }
    }
}
