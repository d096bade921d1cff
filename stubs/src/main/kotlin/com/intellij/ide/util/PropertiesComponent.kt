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

    fun getBoolean(name: String, defaultValue: Boolean): Boolean = values[name]?.toBoolean() ?: defaultValue

    fun getValue(name: String): String? = values[name]

    fun setValue(name: String, value: String?) {
        if (value == null) values.remove(name) else values[name] = value
    }

    /** A value equal to [defaultValue] is not stored: the key is unset. */
    fun setValue(name: String, value: Boolean, defaultValue: Boolean) = setValue(name, value.toString().takeIf { value != defaultValue })

    companion object {
        @JvmStatic
        fun getInstance(project: Project): PropertiesComponent = project.getService(PropertiesComponent::class.java)
    }
}
