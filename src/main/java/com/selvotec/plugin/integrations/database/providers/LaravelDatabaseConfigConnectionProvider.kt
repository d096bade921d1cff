package com.selvotec.plugin.integrations.database.providers

import com.intellij.openapi.project.Project
import com.jetbrains.php.lang.psi.PhpFile
import com.selvotec.plugin.config.ConfigKeyCollector
import com.selvotec.plugin.config.getConfigArray
import com.selvotec.plugin.config.getConfigStringValueResolver
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.integrations.database.DatabaseConnectionConfig

/** The connections of `config/database.php`, with the `.env` values its `env()` calls read. */
class LaravelDatabaseConfigConnectionProvider : DatabaseConnectionProvider {
    override fun getConnectionInfos(project: Project): List<DatabaseConnectionConfig> {
        val settings = LaravelIdeaSettings.getInstance(project)
        // A missing or non-PHP file gives no connections; the folder is the configured config
        // directory.
        val file = settings.getProjectPsiFile("${settings.state.configDirectory}/database.php") as? PhpFile ?: return emptyList()
        val array = file.getConfigArray() ?: return emptyList()
        // Dotted keys to resolved values; a value with no known string (e.g. database_path()) is left out.
        val values = ConfigKeyCollector.INSTANCE_WITHOUT_DOT_KEYS.collectKeys("", array) { key, entry ->
            getConfigStringValueResolver().recursiveGet(entry.value, 0)?.let { key to it.value }
        }.value.toMap()
        // A connection is an entry of `connections` with a driver.
        return values.mapNotNull { (key, driver) ->
            val name = Regex("connections\\.([^.]+)\\.driver").matchEntire(key)?.groupValues?.get(1) ?: return@mapNotNull null
            // For `connections.mysql.driver` the name is `mysql`, and its host is read from
            // `connections.mysql.host`. A key missing from the map gives null, and a name holding
            // a dot never matches the pattern.
            val field = { it: String -> values["connections.$name.$it"] }
            DatabaseConnectionConfig(name, driver, field("host"), field("port"), field("database"))
        }
    }
}
