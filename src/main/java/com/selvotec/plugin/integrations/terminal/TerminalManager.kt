/*
 * Sends Artisan command lines to the IDE terminal. run checks the project path, may show a
 * one-time prefix dialog, builds the line from the configured prefix and escaped arguments, then
 * reuses an idle terminal tab named after this manager or opens a new one in the project root.
 */
package com.selvotec.plugin.integrations.terminal

import com.intellij.ide.util.RunOnceUtil
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.terminal.JBTerminalWidget
import com.selvotec.plugin.extension.notifications.showNotificationError
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.integrations.terminal.ui.RunConsoleSettingsDialog
import org.jetbrains.plugins.terminal.ShellTerminalWidget
import org.jetbrains.plugins.terminal.TerminalToolWindowManager

/**
 * A class to send commands to the Terminal.
 */
class TerminalManager private constructor(private val settings: LaravelIdeaSettings, private val name: String) {
    companion object {
        fun createForCommand(settings: LaravelIdeaSettings): TerminalManager {
            return TerminalManager(settings, "Laravel Command")
        }

        /**
         * Trims, then quotes only when a space or backslash remains, escaping inner quotes:
         * make:model stays as is, My "Big" Model becomes "My \"Big\" Model", while a"b with no
         * space is returned unquoted.
         */
        fun escapeConsoleParameter(s: String): String {
            val newStr = s.trim()
            if (newStr.contains(' ') || newStr.contains('\\')) {
                return "\"" + newStr.replace("\"", "\\\"") + "\""
            }

            return newStr
        }
    }

    fun run(commands: List<String>) {
        val rootPath = settings.projectPath
        if (rootPath == null) {
            showNotificationError(settings.project, "Run Command Failed", "No project root path found")
            return
        }

        var dialogResult = true

        // The dialog appears at most once per project and only while the prefix is still the
        // default; a false result from it stops this run.
        if (settings.state.runConsole.artisanPrefix == "php artisan") {
            RunOnceUtil.runOnceForProject(settings.project, "selvotec.run_console_parameters_ask") {
                dialogResult = RunConsoleSettingsDialog(settings).showAndSave()
            }
        }

        if (!dialogResult) {
            return
        }

        val toolWindow = ToolWindowManager.getInstance(settings.project).getToolWindow("Terminal")

        if (toolWindow != null && !toolWindow.isVisible) {
            toolWindow.show()
        }

        // With prefix php artisan and commands make:model and My Model, this gives php artisan
        // make:model "My Model".
        val commandLineString = settings.state.runConsole.artisanPrefix + ' ' + commands.joinToString(" ") { escapeConsoleParameter(it) }
        val manager = TerminalToolWindowManager.getInstance(settings.project)
        // Picks a shell tab whose title begins with this manager's name and whose prompt has
        // nothing typed, so text the user is entering is not mixed with the command.
        val widget = manager.terminalWidgets
            .mapNotNull { JBTerminalWidget.asJediTermWidget(it) }
            .mapNotNull { it as? ShellTerminalWidget }
            .firstOrNull {
                it.terminalTitle.buildTitle().startsWith(name)
                    && it.typedShellCommand.isEmpty()
            }

        if (widget != null) {
            manager
                .toolWindow
                .contentManager
                .contents
                .firstOrNull {
                    it.displayName == widget.terminalTitle.buildTitle()
                }?.let {
                    manager.toolWindow.contentManager.setSelectedContent(it)
                }

            widget.requestFocus()
            widget.executeCommand(commandLineString)
            widget.terminalPanel.scrollToShowAllOutput()
        } else {
            // With no idle matching tab, a new one is opened in the project root under this name
            // and the command is sent to it.
            val shellWidget = manager.createShellWidget(rootPath, name, true, true)

            shellWidget.sendCommandToExecute(commandLineString)
        }
    }
}
