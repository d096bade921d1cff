/*
 * Shows a modal dialog that edits the run console settings through a form built from the editors
 * in the settings state. The form container is created lazily, and the panel, validation and
 * initial focus all read from that one container. The init block calls init() before pack(), so
 * the panel exists before the window is sized.
 */
package com.selvotec.plugin.integrations.terminal.ui

import com.intellij.openapi.ui.ValidationInfo
import com.selvotec.plugin.common.ui.PositionAndWidthBasedDialog
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.lorlalin.plugin_pack.container.FormContainer
import javax.swing.JComponent
import javax.swing.JPanel

class RunConsoleSettingsDialog(settings: LaravelIdeaSettings) : PositionAndWidthBasedDialog(settings.project, "run_console_settings") {

    /**
     * Lazy, so the editors are only built on first access; DialogWrapper's init() does this when
     * it asks createCenterPanel for the panel.
     */
    private val container: FormContainer by lazy {
        createFormContainer().also {
            it.addAll(settings.state.runConsole.getEditors(settings.project))
        }
    }
    private val panel: JPanel by lazy { container.panel }

    init {
        init()
        title = "Run Console Settings"
        pack()
    }

    override fun createCenterPanel(): JPanel = panel

    /**
     * Whatever container.validate() returns is passed to the dialog's validation, so the form's
     * own checks decide whether OK is accepted.
     */
    override fun doValidate(): ValidationInfo? = container.validate()

    override fun getPreferredFocusedComponent(): JComponent? = container.findComponentToFocus()

    /**
     * Calls container.save() only when the dialog closed with OK and returns true; on cancel
     * nothing is saved and it returns false.
     */
    fun showAndSave(): Boolean {
        if (!showAndGet()) {
            return false
        }
        container.save()
        return true
    }
}
