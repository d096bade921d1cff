// Stand-in for the IntelliJ Platform's process handlers: a real process whose output lines go to
// the listeners, as they come, from a reader thread; and the listener that reports its end.
package com.intellij.execution.process

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import java.nio.charset.Charset
import java.util.concurrent.CopyOnWriteArrayList

class ProcessEvent(val text: String?, val exitCode: Int = 0)

interface ProcessListener {
    fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {}
    fun processTerminated(event: ProcessEvent) {}
}

private val STDOUT = Key<Any>("stdout")

abstract class ProcessHandler {
    protected val listeners = CopyOnWriteArrayList<ProcessListener>()

    /** Null until the process has ended. */
    @Volatile
    var exitCode: Int? = null
        protected set

    fun addProcessListener(listener: ProcessListener) {
        listeners.add(listener)
    }

    abstract fun startNotify()
    abstract fun waitFor(timeoutInMilliseconds: Long): Boolean
    abstract fun destroyProcess()
}

/** Starts the process at once, as the host does; [startNotify] starts reading its output. */
open class KillableColoredProcessHandler(commandLine: GeneralCommandLine) : ProcessHandler() {
    private val process = commandLine.createProcess()
    private var softly = true

    private val reader = Thread {
        process.inputStream.bufferedReader().forEachLine { line ->
            listeners.forEach { it.onTextAvailable(ProcessEvent("$line\n"), STDOUT) }
        }
        exitCode = process.waitFor().also { code -> listeners.forEach { it.processTerminated(ProcessEvent(null, code)) } }
    }

    fun setShouldKillProcessSoftly(softly: Boolean) {
        this.softly = softly
    }

    override fun startNotify() = reader.start()

    override fun waitFor(timeoutInMilliseconds: Long): Boolean {
        reader.join(timeoutInMilliseconds)
        return !reader.isAlive
    }

    override fun destroyProcess() {
        if (softly) process.destroy() else process.destroyForcibly()
    }
}

object ScriptRunnerUtil {
    /** `[exePath] [interpreterOptions] [scriptFile] [parameters]` through [creator]'s handler; no pseudo-terminal here. */
    @JvmStatic
    fun execute(
        exePath: String,
        workingDirectory: String?,
        scriptFile: VirtualFile?,
        parameters: Array<String>,
        charset: Charset?,
        creator: (GeneralCommandLine) -> ProcessHandler,
        interpreterOptions: Array<String>?,
        withPty: Boolean,
    ): ProcessHandler {
        // The charset is ignored here, and output is always read as UTF-8; the platform decodes
        // the output in the given charset.
        val command = listOf(exePath) + interpreterOptions.orEmpty() + listOfNotNull(scriptFile?.path) + parameters
        return creator(GeneralCommandLine(command).withWorkDirectory(workingDirectory))
    }
}

object ProcessTerminatedListener {
    /** Reports the exit code where the host's status bar would. */
    @JvmStatic
    fun attach(handler: ProcessHandler, project: Project, message: String) = handler.addProcessListener(object : ProcessListener {
        override fun processTerminated(event: ProcessEvent) = println("Process finished with exit code ${event.exitCode} $message".trim())
    })
}
