/*
 * A modal dialog that edits a LogFileDirectorySettingsState in place. The fields start from its
 * current values and only OK writes them back, so Cancel leaves the stored settings untouched.
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.files

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.selvotec.plugin.toolwindow.logViewer.settings.LogFileDirectorySettingsState
import com.selvotec.plugin.extension.ui.container.createFormContainer
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JSpinner
import javax.swing.JTextField
import javax.swing.SpinnerNumberModel

/** Edits the log folder and how many of its newest files are read; OK marks the source configured. */
class LogFileConfigurationDialog(
    project: Project,
    provider: LogFileDirectoryProvider,
    private val configuration: LogFileDirectorySettingsState,
) : DialogWrapper(project) {
    private val directoryField = JTextField(configuration.logsDirectory, 30).apply { name = "logsDirectory" }
    /**
     * SpinnerNumberModel rejects a start value outside 1..100, so a stored count below 1 is raised
     * first; a stored 0, for example, shows as 1.
     */
    private val maxFilesField = JSpinner(SpinnerNumberModel(configuration.maxFilesToParse.coerceAtLeast(1), 1, 100, 1))
        .apply { name = "maxFilesToParse" }

    init {
        title = "Configure ${provider.name}"
        // init() builds the panel through createCenterPanel, so it has to run after both fields
        // exist.
        init()
    }

    override fun createCenterPanel(): JComponent = createFormContainer().apply {
        addField(JLabel("Logs folder (relative to the project):"), directoryField)
        addField(JLabel("Newest files to read:"), maxFilesField)
    }.panel

    override fun doOKAction() {
        configuration.logsDirectory = directoryField.text.trim()
        // The model was built from Int values, so its value is an Int; configured becomes true
        // even when the folder field was left empty.
        configuration.maxFilesToParse = maxFilesField.value as Int
        configuration.configured = true
        super.doOKAction()
    }
}
