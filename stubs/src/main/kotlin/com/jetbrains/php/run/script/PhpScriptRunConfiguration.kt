// Stand-in for the PHP plug-in's script run configuration: it starts the PHP command as a real
// process in its working directory.
package com.jetbrains.php.run.script

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.process.KillableColoredProcessHandler
import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.project.Project
import com.jetbrains.php.config.commandLine.PhpCommandSettings
import com.jetbrains.php.run.PhpCommandLineSettings
import java.io.IOException

class PhpScriptRunConfiguration(project: Project, factory: ConfigurationFactory, name: String) {
    class Settings {
        private val commandLineSettings = PhpCommandLineSettings()

        fun getCommandLineSettings(): PhpCommandLineSettings = commandLineSettings
    }

    private val settings = Settings()

    fun getSettings(): Any = settings

    /** The handler delivers the whole output when notified, at once, as the stand-in runs everything. */
    fun createProcessHandler(project: Project, command: PhpCommandSettings): ProcessHandler = try {
        object : KillableColoredProcessHandler(command.createGeneralCommandLine(false)) {
            override fun startNotify() {
                super.startNotify()
                // Blocks until the process ends, unlike the platform's handler, whose startNotify
                // returns at once and streams output.
                waitFor(Long.MAX_VALUE)
            }
        }
    } catch (e: IOException) {
        throw ExecutionException(e.message)
    }
}

class PhpScriptRuntimeConfigurationProducer {
    val configurationFactory = ConfigurationFactory()
}
