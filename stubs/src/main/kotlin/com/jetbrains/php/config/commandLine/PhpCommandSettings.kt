// Stand-in for the PHP plug-in's command builder: the interpreter's php with a working directory and
// arguments, as a command line.
package com.jetbrains.php.config.commandLine

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.project.Project
import com.jetbrains.php.config.interpreters.PhpInterpreter
import com.jetbrains.php.run.PhpCommandLineSettings
import java.io.File

class PhpCommandSettingsBuilder(private val project: Project, private val interpreter: PhpInterpreter) {
    /** Fails as the host does when the interpreter cannot be run (no debugger is started here). */
    fun loadAndStartDebug(): PhpCommandSettingsBuilder = apply {
        val php = interpreter.pathToPhpExecutable
        if (php == null || !File(php).canExecute()) throw ExecutionException("Cannot run $php")
    }

    fun build() = PhpCommandSettings(interpreter.pathToPhpExecutable.orEmpty())
}

class PhpCommandSettings(private val php: String) {
    private val arguments = mutableListOf<String>()
    private var workingDir: String? = null

    fun setWorkingDir(dir: String) {
        workingDir = dir
    }

    fun addArgument(argument: String) {
        arguments.add(argument)
    }

    /** A path as the interpreter sees it: local interpreters, the only ones here, see it as it is. */
    fun addPathArgument(path: String) = addArgument(path)

    fun addArguments(arguments: List<String>) {
        this.arguments.addAll(arguments)
    }

    /** The stand-in's run settings carry no interpreter options, so there is nothing to take over. */
    fun importCommandLineSettings(settings: PhpCommandLineSettings?, workingDirectory: String) {}

    /**
     * withPty is ignored here; the plug-in can build a pseudo-terminal command line.
     */
    fun createGeneralCommandLine(withPty: Boolean) = GeneralCommandLine(listOf(php) + arguments).withWorkDirectory(workingDir)
}
