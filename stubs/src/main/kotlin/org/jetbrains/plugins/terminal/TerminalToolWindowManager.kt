// Stand-in for the Terminal plug-in's tool window: its tabs are shells; a command line sent to one
// runs with `bash -c` in the tab's folder and its output is printed.
package org.jetbrains.plugins.terminal

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.terminal.JBTerminalWidget
import com.intellij.terminal.TerminalTitle
import com.intellij.terminal.ui.TerminalWidget
import com.intellij.ui.content.Content
import com.jediterm.terminal.ui.TerminalPanel
import java.io.File

class TerminalToolWindowManager(private val project: Project) {
    companion object {
        @JvmStatic
        fun getInstance(project: Project): TerminalToolWindowManager = project.getService(TerminalToolWindowManager::class.java)
    }

    val toolWindow: ToolWindow get() = ToolWindowManager.getInstance(project).getToolWindow("Terminal")!!

    val terminalWidgets = mutableSetOf<TerminalWidget>()

    fun createShellWidget(workingDirectory: String, tabName: String, requestFocus: Boolean, deferSessionStartUntilUiShown: Boolean): TerminalWidget =
        ShellTerminalWidget(File(workingDirectory), tabName).also {
            terminalWidgets.add(it)
            toolWindow.contentManager.addContent(Content(it, tabName))
        }
}

class ShellTerminalWidget(private val directory: File, title: String) : JBTerminalWidget(), TerminalWidget {
    val terminalTitle = TerminalTitle(title)

    /** What is typed at the prompt and not run yet: nobody types here. */
    val typedShellCommand: String get() = ""

    val terminalPanel = TerminalPanel()

    fun executeCommand(command: String) {
        println("terminal \"${terminalTitle.buildTitle()}\" in ${directory.path}: $command")
        val process = GeneralCommandLine("bash", "-c", command).withWorkDirectory(directory.path).createProcess()
        print(process.inputStream.bufferedReader().readText())
        process.waitFor()
    }

    /**
     * Blocks until the command ends, whereas the Terminal plug-in only sends it to the tab's
     * shell.
     */
    override fun sendCommandToExecute(shellCommand: String) = executeCommand(shellCommand)
}
