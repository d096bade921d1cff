// Stand-in for the PHP plug-in's command builder: the interpreter's php with arguments, as a command line.
package com.jetbrains.php.config.commandLine

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.project.Project
import com.jetbrains.php.config.interpreters.PhpInterpreter

class PhpCommandSettingsBuilder(private val project: Project, private val interpreter: PhpInterpreter) {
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

    fun createGeneralCommandLine(withPty: Boolean) = GeneralCommandLine(listOf(php) + arguments).withWorkDirectory(workingDir)
}
