/*
 * Builds a go-to-by-name popup over the Artisan commands known to the project settings and, once
 * one is picked, runs it through a CommandChooseCallback. When two or more runners are registered,
 * a runner dialog stands between the pick and the run.
 */
package com.selvotec.plugin.integrations.terminal.actions

import com.intellij.ide.util.gotoByName.ChooseByNamePopup
import com.intellij.ide.util.gotoByName.ChooseByNamePopupComponent
import com.intellij.ide.util.gotoByName.SimpleChooseByNameModel
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ModalityState
import com.selvotec.plugin.extension.extensionPoints.ExtensionPoints
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.integrations.terminal.ui.ChooseArtisanRunnerDialog
import com.selvotec.plugin.misc.console.ConsoleCommands

/** Tools › Run Artisan Command: the project's commands in a go-to-by-name popup; the one picked runs. */
class RunArtisanCommandAction : AnAction("Run Artisan Command…") {
    override fun actionPerformed(event: AnActionEvent) {
        val project = event.project ?: return
        val settings = LaravelIdeaSettings.getInstance(project)
        // Commands are read once, when the action starts; the popup works on this list.
        val commands = ConsoleCommands.getCommands(settings)
        val model = object : SimpleChooseByNameModel(project, "Artisan command:", null) {
            // Several commands can share a name, so names are made distinct here, and
            // getElementsByName returns every command with that name.
            override fun getNames(): Array<String> = commands.map { it.name }.distinct().toTypedArray()
            override fun getElementsByName(name: String, pattern: String): Array<Any> = commands.filter { it.name == name }.toTypedArray()
            // The cast holds because the model only hands out Command objects from
            // getElementsByName.
            override fun getElementName(element: Any): String = (element as ConsoleCommands.Command).name
        }
        // Built before the popup opens, so the same callback and settings serve whatever element
        // is chosen.
        val run = CommandChooseCallback(settings)
        ChooseByNamePopup.createPopup(project, model, null).invoke(object : ChooseByNamePopupComponent.Callback() {
            // The dialog's result only decides whether to go on: a null runner stops the run, and
            // the chosen element itself is what run receives.
            override fun elementChosen(element: Any?) {
                // With two or more runners the user picks one (stored as the default) unless told not to ask.
                if (ExtensionPoints.instance.getArtisanCommandRunners().size < 2 ||
                    ChooseArtisanRunnerDialog(project, "Run $element").showAndGetRunner() != null) run.elementChosen(element)
            }
        }, ModalityState.current(), false)
    }
}
