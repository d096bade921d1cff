// Stand-in for the IntelliJ Platform's per-project key/value store: a project service kept in memory
// while the project is open.
package com.intellij.ide.util

import com.intellij.openapi.project.Project

class PropertiesComponent {
    private val values = java.util.concurrent.ConcurrentHashMap<String, String>()

    fun getBoolean(name: String): Boolean = values[name].toBoolean()

    fun setValue(name: String, value: Boolean) {
        values[name] = value.toString()
    }

    companion object {
        @JvmStatic
        fun getInstance(project: Project): PropertiesComponent = project.getService(PropertiesComponent::class.java)
    }
}
