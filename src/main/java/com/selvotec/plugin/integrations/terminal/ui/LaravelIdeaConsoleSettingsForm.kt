package com.selvotec.plugin.integrations.terminal.ui

import com.intellij.openapi.project.Project
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.selvotec.plugin.integrations.terminal.RunConsoleGlobalSettings
import com.lorlalin.plugin_pack.container.FormContainer

/**
 * Builds the console settings form by adding the project's runConsole editors first and then the
 * global run-console editors, which are given this container.
 */
internal fun createContainer(project: Project): FormContainer {
    return createFormContainer().apply {
        addAll(
            LaravelIdeaSettings.getInstance(project).state.runConsole.getEditors(project)
        )
        addAll(
            RunConsoleGlobalSettings.getInstance().getEditors(this)
        )
    }
}
