package com.selvotec.plugin.integrations.terminal

import com.intellij.openapi.application.ApplicationManager
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.ContainerEditor

/** The console settings shared by all projects (an application service). */
class RunConsoleGlobalSettings {
    companion object {
        /**
         * One instance serves every open project, so nothing kept here may depend on a single
         * project.
         */
        fun getInstance(): RunConsoleGlobalSettings = ApplicationManager.getApplication().getService(RunConsoleGlobalSettings::class.java)
    }

    /** The rows the console page adds to [container] after the project's: none, as no console option is kept for all projects. */
    fun getEditors(container: FormContainer): List<ContainerEditor> = emptyList()
}
