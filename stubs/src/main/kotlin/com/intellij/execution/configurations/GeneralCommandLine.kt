// Stand-in for the IntelliJ Platform's command lines: a real process with the IDE's environment.
package com.intellij.execution.configurations

import com.intellij.util.EnvironmentUtil
import java.io.File

open class GeneralCommandLine(private val command: List<String>) {
    constructor(vararg command: String) : this(command.toList())

    private var workDirectory: File? = null

    fun withWorkDirectory(path: String?) = apply { workDirectory = path?.let(::File) }

    /** Error output is merged into the output. */
    fun createProcess(): Process = ProcessBuilder(command).directory(workDirectory).redirectErrorStream(true).apply {
        environment().putAll(EnvironmentUtil.getEnvironmentMap())
    }.start()
}

/** The host may run a command line in a pseudo-terminal; the stand-in has none. */
class PtyCommandLine {
    companion object {
        @JvmStatic
        fun isEnabled(): Boolean = false
    }
}
