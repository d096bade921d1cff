package com.selvotec.plugin.integrations.database

import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.dataSource.LocalDataSourceManager
import com.intellij.openapi.project.Project

/** Adds found connections to the IDE's database tools as JDBC data sources. */
class DataSourceFactory(private val project: Project) {
    /** The framework's driver names to the JDBC URL scheme and driver class. */
    private val drivers = mapOf(
        "mysql" to ("mysql" to "com.mysql.cj.jdbc.Driver"),
        "mariadb" to ("mariadb" to "org.mariadb.jdbc.Driver"),
        "pgsql" to ("postgresql" to "org.postgresql.Driver"),
        "sqlite" to ("sqlite" to "org.sqlite.JDBC"),
    )

    /** A driver not in the table is skipped. */
    fun createAndAddDataSource(config: DatabaseConnectionConfig) {
        val (scheme, driverClass) = drivers[config.driver] ?: return
        val url = if (scheme == "sqlite") "jdbc:sqlite:${config.database.orEmpty()}"
        else "jdbc:$scheme://${config.hostname ?: "localhost"}${config.port?.let { ":$it" }.orEmpty()}${config.database?.let { "/$it" }.orEmpty()}"
        LocalDataSourceManager.getInstance(project).addDataSource(LocalDataSource.create(config.name, driverClass, url, config.user))
    }
}
