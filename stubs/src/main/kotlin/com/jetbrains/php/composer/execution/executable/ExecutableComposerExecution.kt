// Stand-in for the PHP plug-in's composer executable: a `composer` program, by path or on the PATH.
package com.jetbrains.php.composer.execution.executable

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.KillableColoredProcessHandler
import com.intellij.openapi.project.Project
import com.intellij.util.EnvironmentUtil
import com.jetbrains.php.composer.execution.ComposerExecution
import java.io.File

class ExecutableComposerExecution(val executablePath: String) : ComposerExecution() {
    /**
     * reportProblems is ignored: unlike the host, this stub never reports a problem.
     */
    override fun isWellConfigured(project: Project, reportProblems: Boolean): Boolean =
        File(executablePath).canExecute() || EnvironmentUtil.getEnvironmentMap()["PATH"].orEmpty()
            .split(File.pathSeparator).any { File(it, executablePath).canExecute() }

    override fun createProcessHandler(project: Project, workingDir: String, command: List<String>) =
        KillableColoredProcessHandler(GeneralCommandLine(listOf(executablePath) + command).withWorkDirectory(workingDir))
}
