// Stand-in for the IDE's Settings dialog, for the launcher: opens one registered settings page, ticks
// its check boxes as the user would, and applies it.
package com.intellij.idea

import com.intellij.ide.plugins.PluginManager
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.components.ServiceContainer
import java.awt.BorderLayout
import java.awt.Component
import java.awt.Container
import java.io.PrintStream
import javax.swing.JCheckBox
import javax.swing.JPanel

/**
 * Creates the project settings page registered as [name] and resets it, as the Settings dialog
 * does, and prints its component tree. Each `LABEL=true|false` of [changes] sets the shown check box
 * with that text; then the page is applied and printed again.
 */
fun showSettings(launcher: Launcher, out: PrintStream, name: String, changes: List<String>): Int {
    val entry = PluginManager.extensionsOf("com.intellij.projectConfigurable").firstOrNull { it.attributes["displayName"] == name }
    if (entry == null) {
        out.println("no settings page $name")
        return 1
    }
    // Each opening gets a new page; a project's page takes the project.
    val configurable = (launcher.project as ServiceContainer).create(Class.forName(entry.attributes["instance"])) as Configurable
    val component = configurable.createComponent() ?: JPanel()
    configurable.reset()
    out.println("settings $name")
    out.print(componentTree(component))
    if (changes.isNotEmpty()) {
        for (change in changes) {
            val label = change.substringBefore('=')
            val checkBox = checkBoxes(component).firstOrNull { it.text == label }
            if (checkBox == null) {
                out.println("no check box \"$label\" shown")
                return 1
            }
            // Setting the selection fires no ActionEvent on the check box, unlike a user's click
            // in the real dialog.
            checkBox.isSelected = change.substringAfter('=').toBoolean()
        }
        try {
            if (configurable.isModified()) configurable.apply()
        } catch (e: ConfigurationException) {
            out.println("not applied: ${e.message}")
            return 1
        }
        out.println("applied")
        out.print(componentTree(component))
    }
    launcher.showUntilClosed(name, JPanel(BorderLayout()).apply { add(component, BorderLayout.NORTH) })
    return 0
}

/** The check boxes a user sees: those inside hidden parts are left out. */
private fun checkBoxes(component: Component): List<JCheckBox> = when {
    !component.isVisible -> emptyList()
    component is JCheckBox -> listOf(component)
    component is Container -> component.components.flatMap { checkBoxes(it) }
    else -> emptyList()
}
