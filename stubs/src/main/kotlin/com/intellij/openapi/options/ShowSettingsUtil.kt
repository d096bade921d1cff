// Stand-in for the IntelliJ Platform's settings dialog: opening a settings page prints its name to
// the launcher's output.
package com.intellij.openapi.options

import com.intellij.openapi.project.Project

class ShowSettingsUtil {
    companion object {
        private val instance = ShowSettingsUtil()

        @JvmStatic
        fun getInstance(): ShowSettingsUtil = instance
    }

    fun showSettingsDialog(project: Project?, nameToSelect: String) {
        println("settings: $nameToSelect")
    }

    fun showSettingsDialog(project: Project?, configurableClass: Class<*>) {
        println("settings: ${configurableClass.simpleName}")
    }
}
