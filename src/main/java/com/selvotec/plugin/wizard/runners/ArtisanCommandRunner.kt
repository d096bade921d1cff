/*
 * Runs artisan command strings one after another with a given PHP interpreter in a working
 * directory, reporting progress on a ProgressIndicator and attaching a listener built from the
 * indicator and log. For each command, createProcessHandler builds either a remote process
 * handler, mapping the working directory through the interpreter's path mappings, or a local
 * process via ScriptRunnerUtil. The loop stops at the first failing exit or interpreter
 * configuration error and returns the last result.
 */
package com.selvotec.plugin.wizard.runners

import com.intellij.execution.configurations.PtyCommandLine
import com.intellij.execution.process.KillableColoredProcessHandler
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ScriptRunnerUtil
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.util.AbstractPathMapper
import com.intellij.util.PathMappingSettings
import com.jetbrains.php.PhpBundle
import com.jetbrains.php.config.commandLine.PhpCommandSettingsBuilder
import com.jetbrains.php.config.interpreters.PhpInterpreter
import com.jetbrains.php.run.remote.PhpRemoteInterpreterManager
import com.selvotec.plugin.wizard.installation.InstallationLog
import com.selvotec.plugin.wizard.installation.InstallationStepResult

class ArtisanCommandRunner(
    private val project: Project,
    private val phpInterpreter: PhpInterpreter,
    private val workingDir: String,
) {

    /**
     * This is thrown only by createProcessHandler when remote setup cannot proceed; runCommands
     * catches it and turns it into a failed result with code -1.
     */
    private class InterpreterReconfiguredException(value: String) : RuntimeException(value)

    fun runCommands(
        commands: List<String>,
        indicator: ProgressIndicator,
        log: InstallationLog,
    ): InstallationStepResult {
        indicator.isIndeterminate = false
        indicator.fraction = 0.0
        /**
         * With 4 commands the step is 0.25, and the fraction is set to 0.25, 0.5, 0.75 and 1.0
         * before each command starts. An empty list leaves the loop unrun and returns the default
         * result.
         */
        val fractionStep = 1.0 / commands.size
        var installationResult: InstallationStepResult = InstallationStepResult.success("No artisan commands was run")

        for ((i, command) in commands.withIndex()) {
            indicator.fraction = (i + 1) * fractionStep
            indicator.text = "Running $command"
            log.log("Installing $command (${i + 1} / ${commands.size})\n")
            try {
                val process = createProcessHandler(phpInterpreter, workingDir, command)
                process.addProcessListener(processListener(indicator, log))
                process.startNotify()
                // The loop polls in one-second waits so a cancel is noticed within about a second
                // instead of blocking until the process exits.
                do {
                    val isFinished = process.waitFor(1000)
                } while (!isFinished && !indicator.isCanceled)

                if (indicator.isCanceled) {
                    process.destroyProcess()
                }

                // A null exit code, as a process not yet terminated reports, counts as failure
                // just like a non-zero one.
                installationResult = InstallationStepResult(
                    process.exitCode != null && process.exitCode == 0,
                    process.exitCode,
                    "Command $command finished running"
                )
                // The first failing command stops the loop, so later commands never run and this
                // result is returned.
                if (!installationResult.wasSuccess) break;
            } catch (reconfiguredException: InterpreterReconfiguredException) {
                // The unmappable working directory message and the remote interpreter plugin
                // message get a prefix asking the user to check interpreter settings. Other
                // messages pass through, with a fallback when the message is null.
                val message = if (reconfiguredException.message?.startsWith("Unable to map workingDir: ") == true ||
                    reconfiguredException.message == PhpBundle.message("remote.interpreter.can.t.be.executed.please.enable.the.php.remote.interpreter.plugin")
                ) {
                    "Please check your interpreter settings. " + (reconfiguredException.message ?: "")
                } else {
                    reconfiguredException.message ?: "Interpreter configuration exception"
                }

                installationResult = InstallationStepResult.fail(message, -1, reconfiguredException)
                break
            }
        }

        /**
         * Indeterminate mode is restored after the loop, whether it ended normally or by break.
         */
        indicator.isIndeterminate = true

        return installationResult
    }

    private fun createProcessHandler(phpInterpreter: PhpInterpreter, workingDir: String, command: String): ProcessHandler {
        if (phpInterpreter.isRemote) {
            val remoteInterpreterManager = PhpRemoteInterpreterManager.getInstance()
                ?: throw InterpreterReconfiguredException(PhpRemoteInterpreterManager.getRemoteInterpreterPluginIsDisabledErrorMessage())
            val phpSdkAdditionalData = phpInterpreter.phpSdkAdditionalData
            // Path mappings come from the interpreter's SDK data and translate local paths to
            // paths on the remote side.
            val pathMappingSettings = remoteInterpreterManager.createPathMappings(project, phpSdkAdditionalData)

            // A null result means no mapping covers the local working directory, which aborts this
            // command with InterpreterReconfiguredException.
            val mappedWorkingDir = AbstractPathMapper.convertToRemote(workingDir, pathMappingSettings.pathMappings)
                ?: throw InterpreterReconfiguredException("Unable to map workingDir: $workingDir")

            // The artisan path is built from the remote working directory, not the local one.
            val artisanPath = "$mappedWorkingDir/artisan"

            val commandSettings = PhpCommandSettingsBuilder(project, phpInterpreter).build()
            commandSettings.setWorkingDir(workingDir)
            commandSettings.addArgument("-d")
            commandSettings.addPathArgument(mappedWorkingDir)

            commandSettings.addArgument(artisanPath)
            // The command is split on single spaces, so "migrate --seed" becomes two arguments. An
            // argument containing spaces is split too, and doubled spaces produce empty arguments.
            commandSettings.addArguments(command.split(" "))

            val commandLine = commandSettings.createGeneralCommandLine(PtyCommandLine.isEnabled())
            val extraMapping: Array<PathMappingSettings.PathMapping> =
                arrayOf(PathMappingSettings.PathMapping())
            return remoteInterpreterManager.getRemoteProcessHandler(
                project,
                phpSdkAdditionalData,
                commandLine,
                true,
                extraMapping
            )
        } else {
            // Locally, the PHP executable gets the artisan path under workingDir followed by the
            // split command words. When the interpreter has a custom ini, "-c" and that file are
            // added as interpreter options.
            val args = mutableListOf<String>()
            args.add("$workingDir/artisan")
            args.addAll(command.split(" "))
            return ScriptRunnerUtil.execute(
                StringUtil.notNullize(phpInterpreter.pathToPhpExecutable),
                workingDir,
                null,
                args.toTypedArray(),
                null,
                { commandLine ->
                    KillableColoredProcessHandler(commandLine).apply {
                        // Soft killing is turned off, so destroyProcess on cancel terminates the
                        // local process directly instead of attempting a soft stop first.
                        setShouldKillProcessSoftly(false)
                    }
                },
                phpInterpreter.customIni?.let { arrayOf("-c", it) },
                true,
            )
        }
    }
}
