/*
 * Handles a pick from a choose-by-name popup by looking up console commands with the chosen
 * command's name and running the first match.
 */
package com.selvotec.plugin.integrations.terminal.actions

import com.intellij.ide.util.gotoByName.ChooseByNamePopupComponent
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.misc.console.ConsoleCommands

class CommandChooseCallback(private val settings: LaravelIdeaSettings) : ChooseByNamePopupComponent.Callback() {
    override fun elementChosen(element: Any?) {
        // A null or non-command element ends the callback without running anything.
        val commandName = (element as? ConsoleCommands.Command)?.name ?: return

        ConsoleCommands
            .getCommandsByName(settings, commandName)
            .firstOrNull()
            ?.run()
    }
}
