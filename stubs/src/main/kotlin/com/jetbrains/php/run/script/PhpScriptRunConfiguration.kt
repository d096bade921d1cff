// Stand-in for the PHP plug-in's script run configuration: it starts the PHP command as a real
// process in its working directory.
package com.jetbrains.php.run.script

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.project.Project
import com.jetbrains.php.config.commandLine.PhpCommandSettings
import com.jetbrains.php.run.PhpCommandLineSettings
import java.io.File
import java.io.IOException

class PhpScriptRunConfiguration(project: Project, factory: ConfigurationFactory, name: String) {
    class Settings {
        private val commandLineSettings = PhpCommandLineSettings()

        fun getCommandLineSettings(): PhpCommandLineSettings = commandLineSettings
    }

    private val settings = Settings()

    fun getSettings(): Any = settings

    fun createProcessHandler(project: Project, command: PhpCommandSettings): ProcessHandler = try {
        val builder = ProcessBuilder(listOf(command.exePath) + command.arguments).redirectErrorStream(true)
        ProcessHandler(builder.directory(command.directory?.let(::File)).start())
    } catch (e: IOException) {
        throw ExecutionException(e.message)
    }
}

class PhpScriptRuntimeConfigurationProducer {
    val configurationFactory = ConfigurationFactory()
}
