// Stand-in for the PHP plug-in's command line builder: the interpreter, a working directory and
// the arguments of one PHP run.
package com.jetbrains.php.config.commandLine

import com.intellij.execution.ExecutionException
import com.intellij.openapi.project.Project
import com.jetbrains.php.config.interpreters.PhpInterpreter
import com.jetbrains.php.run.PhpCommandLineSettings
import java.io.File

class PhpCommandSettings(val exePath: String) {
    val arguments = mutableListOf<String>()
    var directory: String? = null

    fun setWorkingDir(path: String) {
        directory = path
    }

    fun addArguments(list: List<String>) {
        arguments.addAll(list)
    }

    /** The stand-in's run settings carry no interpreter options, so there is nothing to take over. */
    fun importCommandLineSettings(settings: PhpCommandLineSettings?, workingDirectory: String) {}
}

class PhpCommandSettingsBuilder(project: Project, private val interpreter: PhpInterpreter) {
    /** Fails as the host does when the interpreter cannot be run (no debugger is started here). */
    fun loadAndStartDebug(): PhpCommandSettingsBuilder = apply {
        if (!File(interpreter.homePath).canExecute()) throw ExecutionException("Cannot run ${interpreter.homePath}")
    }

    fun build(): PhpCommandSettings = PhpCommandSettings(interpreter.homePath)
}
