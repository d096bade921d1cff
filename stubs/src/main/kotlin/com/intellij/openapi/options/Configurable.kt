// Stand-in for the IntelliJ Platform's settings page: the launcher's `settings` command creates its
// component, resets it, and applies it when the user changed something.
package com.intellij.openapi.options

import javax.swing.JComponent

interface Configurable {
    fun getDisplayName(): String

    fun createComponent(): JComponent?

    fun isModified(): Boolean

    @Throws(ConfigurationException::class)
    fun apply()

    fun reset() {}
}
