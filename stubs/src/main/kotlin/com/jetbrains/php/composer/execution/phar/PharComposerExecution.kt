// Stand-in for the PHP plug-in's composer.phar run: `php composer.phar` on a configured interpreter.
package com.jetbrains.php.composer.execution.phar

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.KillableColoredProcessHandler
import com.intellij.openapi.project.Project
import com.jetbrains.php.composer.execution.ComposerExecution
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl
import java.io.File

/** [toDownload]: the phar is yet to be downloaded (not read here). */
class PharComposerExecution(val interpreterId: String?, val pharPath: String, val toDownload: Boolean) : ComposerExecution() {
    private fun php(project: Project) = PhpInterpretersManagerImpl.getInstance(project).findInterpreterById(interpreterId)?.pathToPhpExecutable

    override fun isWellConfigured(project: Project, reportProblems: Boolean) = File(pharPath).isFile && php(project) != null

    override fun createProcessHandler(project: Project, workingDir: String, command: List<String>) =
        KillableColoredProcessHandler(GeneralCommandLine(listOf(php(project) ?: error("No PHP interpreter $interpreterId"), pharPath) + command).withWorkDirectory(workingDir))
}
