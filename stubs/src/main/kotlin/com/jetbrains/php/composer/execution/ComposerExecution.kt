// Stand-in for the PHP plug-in's composer runs: how composer is started (an executable, or a
// composer.phar on an interpreter), for a command in a folder.
package com.jetbrains.php.composer.execution

import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.project.Project

abstract class ComposerExecution {
    /** Whether composer can be started this way; the host reports a problem when asked to. */
    abstract fun isWellConfigured(project: Project, reportProblems: Boolean): Boolean

    /** Starts `composer [command]` in [workingDir]. */
    abstract fun createProcessHandler(project: Project, workingDir: String, command: List<String>): ProcessHandler
}
