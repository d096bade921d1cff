/*
 * A modal dialog that asks which artisan command runner to use and can remember the answer. When
 * "don't ask again" is stored, showAndGetRunner returns the project's default runner without
 * showing anything. Otherwise the OK action built by makeOkAction stores the picked runner in the
 * runner field and closes the dialog. After OK, the form is saved and the picked runner becomes
 * the project default.
 */
package com.selvotec.plugin.integrations.terminal.ui

import com.intellij.openapi.project.Project
import com.selvotec.plugin.common.ui.PositionAndWidthBasedDialog
import com.selvotec.plugin.extension.extensionPoints.ExtensionPoints
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.selvotec.plugin.misc.console.run.ArtisanCommandRunner
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.BooleanContainerEditor

import javax.swing.Action
import javax.swing.JPanel

class ChooseArtisanRunnerDialog(
    private val project: Project,
    dialogTitle: String
) : PositionAndWidthBasedDialog(project, "choose_artisan_runner") {
    companion object {
        fun makeOkAction(project: Project, callback: (ArtisanCommandRunner) -> Unit): Action {
            val runners = ExtensionPoints.instance.getArtisanCommandRunners()
            val defaultRunner = ArtisanCommandRunner.getDefaultRunner(project)

            // If there is none or only one runner available
            return if (runners.size < 2) {
                // With zero or one registered runner, the single-runner action is used; both
                // branches label the button with the default runner's display name.
                SingleRunnerOkAction(callback, defaultRunner, "Run ${defaultRunner.getDisplayName()}")
            } else {
                MultiRunnerOkAction(callback, defaultRunner, runners, "Run ${defaultRunner.getDisplayName()}")
            }
        }
    }

    private val container: FormContainer by lazy {
        createFormContainer().apply {
            // The editor's lambdas pair a constant false with setDontAskRunner, so the checkbox
            // does not show the stored setting.
            add(
                BooleanContainerEditor(
                    "Dont ask again",
                    {false},
                    { ArtisanCommandRunner.setDontAskRunner(project, it) }
                )
            )
        }
    }
    private val panel: JPanel by lazy { container.panel }

    /**
     * Set only by the callback passed from getOKAction, just before doOKAction closes the dialog,
     * and null until then.
     */
    private var runner: ArtisanCommandRunner? = null

    init {
        // DialogWrapper.init builds the panels through createCenterPanel, so it must run before
        // pack sizes the window to them.
        init()
        title = dialogTitle
        pack()
    }

    override fun createCenterPanel(): JPanel = panel

    fun showAndGetRunner(): ArtisanCommandRunner? {
        // If we don't want ask again
        if (ArtisanCommandRunner.isDontAskRunner(project)) {
            return ArtisanCommandRunner.getDefaultRunner(project)
        }

        if (!showAndGet()) {
            // Cancelling or closing saves nothing, including the checkbox.
            return null
        }

        // Save ui form data
        container.save()

        // Save the default runner when ok action was done
        runner?.let { ArtisanCommandRunner.setDefaultRunner(project, it) }

        return runner
    }

    override fun createLeftSideActions(): Array<Action> {
        return arrayOf(ChooseRunnerLeftSideAction(this))
    }

    override fun getOKAction(): Action {
        // The callback records the chosen runner before closing, so showAndGetRunner can read it
        // after showAndGet returns true.
        return makeOkAction(project) {
            runner = it
            doOKAction()
        }
    }
}
