package com.selvotec.plugin.integrations.terminal.ui

import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.ui.OptionAction
import com.selvotec.plugin.misc.console.run.ArtisanCommandRunner
import java.awt.event.ActionEvent
import javax.swing.AbstractAction
import javax.swing.Action

/** The OK button that runs with [runner]. */
internal open class SingleRunnerOkAction(
    private val callback: (ArtisanCommandRunner) -> Unit,
    private val runner: ArtisanCommandRunner,
    title: String,
) : AbstractAction(title) {
    override fun actionPerformed(event: ActionEvent?) = callback(runner)
}

/** The OK button that runs with [defaultRunner]; its drop-down offers each other runner. */
internal class MultiRunnerOkAction(
    callback: (ArtisanCommandRunner) -> Unit,
    defaultRunner: ArtisanCommandRunner,
    runners: List<ArtisanCommandRunner>,
    title: String,
) : SingleRunnerOkAction(callback, defaultRunner, title), OptionAction {
    /**
     * The default is left out of the drop-down by id, since the button itself runs it. Each other
     * runner becomes its own action with the same callback.
     */
    private val others: Array<Action> = runners.filter { it.getId() != defaultRunner.getId() }
        .map { SingleRunnerOkAction(callback, it, "Run ${it.getDisplayName()}") }.toTypedArray()

    override fun getOptions(): Array<Action> = others
}

/** Opens the console settings page, where runners and the prefix are set. */
internal class ChooseRunnerLeftSideAction(private val dialog: ChooseArtisanRunnerDialog) : AbstractAction("Settings…") {
    /**
     * The page is opened by its class for the dialog's project, so it shows that project's console
     * settings.
     */
    override fun actionPerformed(event: ActionEvent?) =
        ShowSettingsUtil.getInstance().showSettingsDialog(dialog.dialogProject, LaravelIdeaConsoleConfigurable::class.java)
}
