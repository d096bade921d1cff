/*
 * Defines the step contract, its result type, the installation log, and runProcessStep, which the
 * process-based steps share. runProcessStep starts a process inside a modal, cancellable task and
 * streams its output into the log and the progress text through processListener. It then waits for
 * the process to exit and turns the exit code into an InstallationStepResult.
 */
package com.selvotec.plugin.wizard.installation

import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.selvotec.plugin.wizard.LaravelProjectGeneratorSettings
import com.selvotec.plugin.wizard.runners.processListener
import java.io.File

/** A step of creating a project; the generator stops at the first failing one. */
interface InstallationStep {
    fun install(context: InstallationContext, settings: LaravelProjectGeneratorSettings, log: InstallationLog): InstallationStepResult
}

class InstallationContext(val project: Project, val baseDir: VirtualFile, val module: Module)

class InstallationStepResult(val wasSuccess: Boolean, val exitCode: Int?, val message: String) {
    companion object {
        /**
         * A success always carries exit code 0.
         */
        fun success(message: String) = InstallationStepResult(true, 0, message)

        /** The [exception]'s message, when it tells more, follows [message]. */
        fun fail(message: String, exitCode: Int = -1, exception: Throwable? = null) =
            InstallationStepResult(false, exitCode, exception?.message?.takeIf { it != message }?.let { "$message: $it" } ?: message)
    }
}

/** What the steps and their programs printed, in a file that "Show Log" opens. */
class InstallationLog(private val project: Project) {
    /**
     * Created on first use and deleted when the JVM exits.
     */
    private val file by lazy { File.createTempFile("laravel-installation", ".log").apply { deleteOnExit() } }

    /**
     * Serializes appends so lines from concurrent callers do not interleave; a missing trailing
     * newline is added.
     */
    @Synchronized
    fun log(text: String) = file.appendText(if (text.endsWith("\n")) text else "$text\n")

    fun open() {
        LocalFileSystem.getInstance().refreshAndFindFileByIoFile(file)?.let { FileEditorManager.getInstance(project).openFile(it, true) }
    }
}

/** Runs [start]'s process under a cancellable modal progress, output to [log]; a success when it exits with 0. */
fun runProcessStep(context: InstallationContext, title: String, log: InstallationLog, start: () -> ProcessHandler): InstallationStepResult {
    // Stays the result if the task body never assigns one.
    var result = InstallationStepResult.fail("$title: not run")
    ProgressManager.getInstance().run(object : Task.Modal(context.project, title, true) {
        override fun run(indicator: ProgressIndicator) {
            indicator.text = title
            log.log(title)
            val process = try {
                start()
            } catch (e: Exception) {
                result = InstallationStepResult.fail("$title failed", -1, e)
                return
            }
            // Attached before startNotify so that no early output is missed.
            process.addProcessListener(processListener(indicator, log))
            process.startNotify()
            // Polls once a second. After a cancel it destroys the process and keeps waiting until
            // the process has exited.
            while (!process.waitFor(1000)) {
                if (indicator.isCanceled) process.destroyProcess()
            }
            val exitCode = process.exitCode
            // For example, exit code 2 with the title "composer require" gives the failure
            // "composer require failed (exit code 2)"; a null exit code is stored as -1.
            result = if (exitCode == 0) InstallationStepResult.success("$title: done")
            else InstallationStepResult.fail("$title failed (exit code $exitCode)", exitCode ?: -1)
        }
    })
    return result
}
