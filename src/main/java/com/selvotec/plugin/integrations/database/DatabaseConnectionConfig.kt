package com.selvotec.plugin.integrations.database

/** A database connection found in the project: its [name] and what a data source needs to reach it. */
data class DatabaseConnectionConfig(
    val name: String,
    val driver: String,
    val hostname: String?,
    val port: String?,
    val database: String?,
    val user: String? = null,
)
