// Stand-in for the IntelliJ Platform's process handling: a started OS process whose output goes to
// its listeners, and the listener that reports its end.
package com.intellij.execution.process

import com.intellij.openapi.project.Project

interface ProcessListener {
    fun onTextAvailable(text: String) {}
    fun processTerminated(exitCode: Int) {}
}

/** Wraps a started [process] with its error stream merged into its output. */
open class ProcessHandler(private val process: Process) {
    private val listeners = mutableListOf<ProcessListener>()

    fun addProcessListener(listener: ProcessListener) {
        listeners.add(listener)
    }

    /** Delivers the output line by line until the process ends; at once, on the calling thread, as the stand-in runs everything. */
    fun startNotify() {
        process.inputStream.bufferedReader().forEachLine { line -> listeners.forEach { it.onTextAvailable(line + "\n") } }
        val exitCode = process.waitFor()
        listeners.forEach { it.processTerminated(exitCode) }
    }
}

object ProcessTerminatedListener {
    /** Reports the exit code where the host's status bar would. */
    @JvmStatic
    fun attach(handler: ProcessHandler, project: Project, message: String) = handler.addProcessListener(object : ProcessListener {
        override fun processTerminated(exitCode: Int) = println("Process finished with exit code $exitCode $message".trim())
    })
}
