// Stand-in for the Database Tools plug-in's data sources: a project keeps those added to it (name,
// JDBC URL, user, driver class), and the launcher prints them.
package com.intellij.database.dataSource

import com.intellij.openapi.project.Project

class LocalDataSource private constructor(val name: String, val driverClass: String, val url: String, val username: String?) {
    companion object {
        @JvmStatic
        fun create(name: String, driverClass: String, url: String, user: String?) = LocalDataSource(name, driverClass, url, user)
    }
}

class LocalDataSourceManager {
    companion object {
        @JvmStatic
        fun getInstance(project: Project): LocalDataSourceManager = project.getService(LocalDataSourceManager::class.java)
    }

    val dataSources = mutableListOf<LocalDataSource>()

    fun addDataSource(dataSource: LocalDataSource) {
        dataSources.add(dataSource)
    }
}
