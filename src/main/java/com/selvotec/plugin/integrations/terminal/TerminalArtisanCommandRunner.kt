/*
 * Provides the Artisan runner that sends commands to the IDE terminal, together with its settings
 * editors. run hands the command list to TerminalManager. getEditors adds a section title, a
 * prefix picker backed by RunConsoleEditor and a toggle for extra manual arguments, all reading
 * and writing the project's RunConsoleSettings. RunConsoleEditor lets the user choose a preset
 * prefix or type a custom one, and follows the editor cycle of reset, validate, isModified and
 * save.
 */
package com.selvotec.plugin.integrations.terminal

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBTextField
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.misc.console.run.ArtisanCommandRunner
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.BooleanContainerEditor
import com.lorlalin.plugin_pack.container.editors.ContainerEditor
import com.lorlalin.plugin_pack.container.editors.OnlyLabelEditor
import com.lorlalin.plugin_pack.container.editors.TitleSeparatorContainerEditor
import javax.swing.JComponent

class TerminalArtisanCommandRunner : ArtisanCommandRunner {
    override fun getId() = "run-in-terminal"

    override fun getDisplayName() = "In Terminal"

    override fun run(project: Project, commands: List<String>, displayName: String) {
        TerminalManager.createForCommand(LaravelIdeaSettings.getInstance(project)).run(commands)
    }

    override fun getEditors(project: Project): List<ContainerEditor> {
        // Every editor below shares this one settings object, so the toggle's setter and
        // RunConsoleEditor.save both write straight into the project state.
        val runConsoleSettings = LaravelIdeaSettings.getInstance(project).state.runConsole

        return listOf(
            TitleSeparatorContainerEditor("Terminal"),
            OnlyLabelEditor("Artisan call prefix"),
            RunConsoleEditor(runConsoleSettings),
            BooleanContainerEditor(
                "Enable additional arguments",
                { runConsoleSettings.showAdditionalManualInput },
                { runConsoleSettings.showAdditionalManualInput = it },
                info = """You will be able provide any additional arguments to artisan commands.
                    |Please, reopen the artisan run dialog to apply changes""".trimMargin()
            )
        )
    }

    /**
     * Edits artisanPrefix with a combo of presets plus a Custom prefix... entry, whose text field
     * is enabled only while that entry is selected.
     */
    private class RunConsoleEditor(private val runConsoleSettings: RunConsoleSettings) : ContainerEditor {
        private val defaultValues = listOf("php artisan", "sail artisan")
        private val customPrefix = "Custom prefix..."

        val comboBox = ComboBox((defaultValues + customPrefix).toTypedArray())
        val textField = JBTextField().apply {
            toolTipText = "Custom prefix"
        }

        /**
         * For example, picking sail artisan yields sail artisan, while the custom entry with text
         * "  docker compose exec app php artisan " yields the text without its outer spaces.
         */
        private val value get() = if (comboBox.selectedItem == customPrefix) textField.text.trim() else comboBox.selectedItem as String

        init {
            comboBox.addActionListener {
                textField.isEnabled = comboBox.selectedItem == customPrefix
            }
        }

        override fun registerFields(container: FormContainer) {
            container.addField(comboBox, textField)
        }

        override fun isModified(): Boolean {
            return runConsoleSettings.artisanPrefix != value
        }

        override fun reset() {
            // A stored prefix outside the presets, such as ./vendor/bin/sail artisan, selects the
            // custom entry and puts the prefix into the text field.
            if (defaultValues.contains(runConsoleSettings.artisanPrefix)) {
                comboBox.selectedItem = runConsoleSettings.artisanPrefix
            } else {
                comboBox.selectedItem = customPrefix
                textField.text = runConsoleSettings.artisanPrefix
            }
        }

        override fun validate(): ValidationInfo? {
            // Only the custom path can give an empty value, since both presets are non-empty; the
            // error is attached to the text field.
            if (value.isEmpty()) {
                return ValidationInfo("Artisan call prefix should not be empty", textField)
            }

            return null
        }

        override fun save() {
            runConsoleSettings.artisanPrefix = value
        }

        override fun getComponents() = listOf<JComponent>(comboBox, textField)

        override fun getComponentToFocus() = comboBox

        override fun setIsEnabled(enabled: Boolean) {
            super.setIsEnabled(enabled)
        }
    }
}
