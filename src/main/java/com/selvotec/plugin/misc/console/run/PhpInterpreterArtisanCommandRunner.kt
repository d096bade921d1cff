/*
 * Runs Artisan commands as a PHP script process through the project's configured CLI interpreter
 * and shows the output in a run content tab. run first checks its preconditions, the interpreter
 * and the project root. It then builds interpreter command settings, appends "artisan" plus the
 * given arguments and creates a process handler from a PhpScriptRunConfiguration. Finally it wires
 * a console to that handler before starting it. Each expected failure on the way ends in a warning
 * notification and an early return instead of a thrown exception.
 */
package com.selvotec.plugin.misc.console.run

import com.intellij.execution.ExecutionException
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.filters.TextConsoleBuilderFactory
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessTerminatedListener
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.execution.ui.RunContentManager
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import com.jetbrains.php.config.PhpProjectConfigurable
import com.jetbrains.php.config.PhpProjectConfigurationFacade
import com.jetbrains.php.config.commandLine.PhpCommandSettingsBuilder
import com.jetbrains.php.run.script.PhpScriptRunConfiguration
import com.jetbrains.php.run.script.PhpScriptRuntimeConfigurationProducer
import com.selvotec.plugin.extension.notifications.NotificationAction
import com.selvotec.plugin.extension.notifications.showNotificationWarning
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.container.editors.ContainerEditor

class PhpInterpreterArtisanCommandRunner: ArtisanCommandRunner {
    override fun getId() = "php-interpreter"

    override fun getDisplayName() = "With PHP Interpreter"

    override fun run(project: Project, commands: List<String>, displayName: String) {
        // The run configuration is used here as a source of default command-line settings and to
        // create the process handler.
        val runConfiguration = PhpScriptRunConfiguration(
            project,
            PhpScriptRuntimeConfigurationProducer().configurationFactory,
            "Laravel Idea"
        )

        // Without an interpreter nothing can run, so the warning offers an action that opens the
        // PHP settings page.
        val phpInterpreter = PhpProjectConfigurationFacade.getInstance(project).getInterpreter()
            ?: return project.showNotificationWarning("Laravel Idea", "No PHP Interpreter", listOf(
                NotificationAction("Setup PHP Interpreter") {
                    ShowSettingsUtil.getInstance().showSettingsDialog(project, PhpProjectConfigurable::class.java)
                }
            ))

        val laravelRoot = LaravelIdeaSettings.getInstance(project).getProjectFile("")?.path ?:
            return project.showNotificationWarning("Running failed", "No root directory")

        // An ExecutionException while building the settings becomes a "Running failed" warning
        // with its message, or a fallback text when the message is null.
        val phpCommandSettings = try {
            PhpCommandSettingsBuilder(project, phpInterpreter).loadAndStartDebug().build()
        } catch (ex: ExecutionException) {
            val message = ex.message ?: "PHP CLI Interpreter error"
            return project.showNotificationWarning("Running failed", message)
        }
        val processHandler: ProcessHandler
        try {
            phpCommandSettings.setWorkingDir(laravelRoot)
            phpCommandSettings.importCommandLineSettings(
                (runConfiguration.getSettings() as PhpScriptRunConfiguration.Settings).getCommandLineSettings(),
                laravelRoot
            )
            // Arguments follow the script name, so commands ["migrate", "--force"] yields "artisan
            // migrate --force" run from laravelRoot.
            phpCommandSettings.addArguments(listOf("artisan") + commands)
            processHandler = runConfiguration.createProcessHandler(project, phpCommandSettings)
            ProcessTerminatedListener.attach(processHandler, project, "")
        } catch (ex: ExecutionException) {
            val message = ex.message ?: "PHP CLI Interpreter error"
            return project.showNotificationWarning("Running failed", message)
        }

        val console = TextConsoleBuilderFactory.getInstance().createBuilder(project).getConsole()
        console.attachToProcess(processHandler)
        val runContentDescriptor = RunContentDescriptor(console, processHandler, console.component, displayName)
        val executor = DefaultRunExecutor.getRunExecutorInstance()
        val runContentManager = RunContentManager.getInstance(project)
        runContentManager.showRunContent(executor, runContentDescriptor)
        // Starting notification last means the console is already attached and the tab already
        // shown when output begins.
        processHandler.startNotify()
    }

    /**
     * This runner contributes no editors.
     */
    override fun getEditors(project: Project): List<ContainerEditor> {
        return emptyList()
    }
}
