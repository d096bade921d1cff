package com.selvotec.plugin.integrations.terminal.ui

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.project.Project
import com.lorlalin.plugin_pack.container.FormContainer
import javax.swing.JComponent

/** The Artisan console settings page; its form is built when the page opens. */
class LaravelIdeaConsoleConfigurable(private val project: Project) : Configurable {
    private var container: FormContainer? = null

    override fun getDisplayName(): String = "Artisan Console"

    override fun createComponent(): JComponent = createContainer(project).also { container = it }.panel

    override fun isModified(): Boolean = container?.isModified() == true

    override fun apply() {
        val form = container ?: return
        form.validate()?.let { throw ConfigurationException(it.message) }
        form.save()
    }

    override fun reset() {
        container?.reset()
    }
}
