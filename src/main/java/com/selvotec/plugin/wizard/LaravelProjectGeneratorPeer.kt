/*
 * Builds the settings step of a new-project wizard and feeds each user choice into one shared
 * LaravelProjectGeneratorSettings. buildUI adds the Git checkbox, interpreter selector,
 * global-composer checkbox, starter-kit form and the packages' panel, and each of their change
 * callbacks calls fireStateChanged. fireStateChanged runs validate through
 * runReadActionFinishInEdt and passes the resulting boolean to every registered SettingsListener.
 * Before the settings are handed out, getSettings attaches a composer execution chosen from the
 * selected interpreter and applies the starter-kit form.
 */
package com.selvotec.plugin.wizard

import com.intellij.ide.util.projectWizard.SettingsStep
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.platform.ProjectGeneratorPeer
import com.intellij.ui.components.JBCheckBox
import com.jetbrains.php.composer.execution.ComposerExecution
import com.jetbrains.php.composer.execution.executable.ExecutableComposerExecution
import com.jetbrains.php.composer.execution.phar.PharComposerExecution
import com.jetbrains.php.config.interpreters.PhpInterpreter
import com.selvotec.plugin.common.threading.runReadActionFinishInEdt
import com.selvotec.plugin.wizard.forms.StarterKitSelectForm

import javax.swing.JComponent
import javax.swing.JPanel

class LaravelProjectGeneratorPeer(private val packages: LaravelProjectPackages) : ProjectGeneratorPeer<LaravelProjectGeneratorSettings> {
    /**
     * The default project is what the interpreter selector and the composer isWellConfigured check
     * run against.
     */
    val project: Project = ProjectManager.getInstance().defaultProject

    private val mainPanel = JPanel()
    private val settings = LaravelProjectGeneratorSettings(packages)

    private val starterKitForm = StarterKitSelectForm(settings).apply {
        addStateChangeListener { fireStateChanged() }
    }

    /**
     * The selector's callback stores the chosen executor name in settings, so a failed interpreter
     * lookup can report that name.
     */
    private val interpreterPanel: PhpInterpreterSelector = PhpInterpreterSelector(project).apply {
        addChangeListener {
            settings.configuredPhpExecutorName = it
            fireStateChanged()
            validate()
        }
    }

    /**
     * Listeners live in a set, so adding the same listener twice notifies it only once.
     */
    private val listeners = mutableSetOf<SettingsListener>()

    /**
     * The returned panel stays empty; the visible controls are added to the SettingsStep in
     * buildUI.
     */
    override fun getComponent(myLocationField: TextFieldWithBrowseButton, checkValid: Runnable): JComponent = mainPanel

    override fun buildUI(settingsStep: SettingsStep) {
        settingsStep.addSettingsComponent(getGitCheckBox())
        settingsStep.addSettingsComponent(interpreterPanel)
        settingsStep.addSettingsComponent(getGlobalComposerCheckBox())
        settingsStep.addSettingsComponent(starterKitForm.panel)
        settingsStep.addSettingsComponent(packages.getConfigurationPanel(settings) { fireStateChanged() })

        // Fires once after building so that listeners get an initial validity before any user
        // change.
        fireStateChanged()
    }

    private fun getGitCheckBox(): JBCheckBox = JBCheckBox("Initialize Git repo", settings.initGit).also { checkbox ->
        checkbox.addChangeListener { settings.initGit = checkbox.isSelected }
    }

    /**
     * The checkbox starts from the current setting and, unlike the Git checkbox, triggers
     * revalidation when toggled.
     */
    private fun getGlobalComposerCheckBox(): JBCheckBox = JBCheckBox("Use globally installed composer", settings.useGloballyProvidedComposer).also { checkbox ->
        checkbox.addChangeListener {
            settings.useGloballyProvidedComposer = checkbox.isSelected
            fireStateChanged()
        }

        // A globally installed composer can only be used with a local interpreter
        addSettingsListener {
            // With a remote interpreter, isRemote is true, so isLocal is false and the box is
            // disabled; with no interpreter selected, the elvis also gives false.
            val isLocal = interpreter?.isRemote?.not() ?: false
            checkbox.isEnabled = isLocal
        }
    }

    /**
     * Recomputes composerExecution on each call, so it is null whenever no interpreter is
     * selected.
     */
    override fun getSettings() = settings.also {
        it.composerExecution = getConfiguredComposerExecution()
        starterKitForm.apply()
    }

    override fun addSettingsListener(listener: SettingsListener) {
        listeners.add(listener)
    }

    override fun validate(): ValidationInfo? {
        // The first failing check wins, in the order interpreter, composer, starter kit; null
        // means all passed.
        return validateInterpreter() ?: validateGlobalComposer() ?: starterKitForm.validate()
    }

    override fun isBackgroundJobRunning(): Boolean = true

    private fun validateGlobalComposer(): ValidationInfo? {
        val composerExecution: ComposerExecution = getConfiguredComposerExecution()
                ?: return ValidationInfo("Composer not configured, missing executor!")

        // Phar-based executions skip the isWellConfigured check; downloadComposer attaches the
        // phar path only during installation.
        if (composerExecution !is PharComposerExecution && composerExecution.isWellConfigured(project, true).not()) {
            return ValidationInfo("Composer not properly configured")
        }

        return null
    }

    private fun validateInterpreter(): ValidationInfo? {
        if (interpreter == null) {
            return ValidationInfo("Unable to find interpreter ${settings.configuredPhpExecutorName}")
        }

        return null
    }

    private fun getConfiguredComposerExecution(): ComposerExecution? {
        val interpreter = this.interpreter ?: return null

        // The global composer is used only when the box is checked and the interpreter is local; a
        // remote interpreter always gets the phar execution.
        return if (settings.useGloballyProvidedComposer && interpreter.isRemote.not()) {
            ExecutableComposerExecution("composer")
        } else {
            PharComposerExecution(interpreter.id, "", true)
        }
    }

    private val interpreter: PhpInterpreter?
        get() = interpreterPanel.interpreter

    /**
     * The first lambda reduces validation to a boolean, and the second delivers that boolean to
     * each listener.
     */
    private fun fireStateChanged() {
        runReadActionFinishInEdt(
                { validate() == null }
        ) { isValid ->
            listeners.forEach { it.stateChanged(isValid) }
        }
    }
}
