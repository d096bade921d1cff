package com.selvotec.plugin.integrations.database.providers

import com.intellij.openapi.project.Project
import com.selvotec.plugin.integrations.database.DatabaseConnectionConfig

/** A place where the project declares its database connections (an extension point). */
interface DatabaseConnectionProvider {
    /**
     * Results of all providers are appended; an empty list adds nothing.
     */
    fun getConnectionInfos(project: Project): List<DatabaseConnectionConfig>
}
