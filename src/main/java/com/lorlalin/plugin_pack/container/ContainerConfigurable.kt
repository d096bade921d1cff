package com.lorlalin.plugin_pack.container

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurationException
import javax.swing.JComponent

/** A settings page whose form [create]s a container when the page opens; apply refuses an invalid form. */
open class ContainerConfigurable(private val displayName: String, private val create: () -> FormContainer) : Configurable {
    /**
     * Null until createComponent runs, so isModified, apply and reset do nothing before the page
     * is first shown.
     */
    private var container: FormContainer? = null

    override fun getDisplayName(): String = displayName

    override fun createComponent(): JComponent = create().also { container = it }.panel

    override fun isModified(): Boolean = container?.isModified() == true

    override fun apply() {
        val form = container ?: return
        // Throwing keeps the stored values and shows the first editor's message; save runs only
        // once validation passes.
        form.validate()?.let { throw ConfigurationException(it.message) }
        form.save()
    }

    override fun reset() {
        container?.reset()
    }
}
