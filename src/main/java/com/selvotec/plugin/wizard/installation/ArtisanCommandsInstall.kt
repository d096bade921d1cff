/*
 * Looks up the PHP interpreter named in the settings and runs the settings' artisan command list
 * with it, inside a cancellable modal progress task. If no interpreter has that name, the step
 * fails at once with code -1 and an exception carrying the configured name. The task body stores
 * the runner's result in a local variable captured by the closure. The step returns that variable
 * once ProgressManager.run comes back.
 */
package com.selvotec.plugin.wizard.installation

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl
import com.selvotec.plugin.wizard.LaravelProjectGeneratorSettings
import com.selvotec.plugin.wizard.runners.ArtisanCommandRunner

class ArtisanCommandsInstall : InstallationStep {

    private class UnknownPhpInterpreterException(message: String) : RuntimeException(message)

    override fun install(
        context: InstallationContext,
        settings: LaravelProjectGeneratorSettings,
        log: InstallationLog
    ): InstallationStepResult {
        /**
         * The interpreter is looked up by its configured name among the project's PHP
         * interpreters; a null lookup ends the step with a failure before any task is created.
         */
        val myInterpreter = PhpInterpretersManagerImpl
            .getInstance(context.project)
            .findInterpreter(settings.configuredPhpExecutorName)
            ?: return InstallationStepResult.fail(
                "Unable to find php interpreter",
                -1,
                UnknownPhpInterpreterException("Unknown Interpreter ${settings.configuredPhpExecutorName}"),
            );
        /**
         * This is the value returned if the task body never assigns a result.
         */
        var installationStepResult: InstallationStepResult = InstallationStepResult.success("No artisan commands to run");
        val commandsInstallTask: Task = object : Task.Modal(
            context.project,
            "Running Artisan Commands",
            true,
        ) {
            override fun run(indicator: ProgressIndicator) {
                // The runner works in the project base directory, where it expects the artisan
                // script.
                val artisanCommandRunner =
                    ArtisanCommandRunner(context.project, myInterpreter, context.baseDir.getPath())
                installationStepResult = artisanCommandRunner.runCommands(
                    settings.listArtisanCommands(),
                    indicator,
                    log,
                )
            }
        };
        ProgressManager.getInstance().run(commandsInstallTask);
        return installationStepResult
    }
}
