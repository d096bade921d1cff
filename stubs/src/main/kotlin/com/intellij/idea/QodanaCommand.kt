// Stand-in for a Qodana analysis run's start, for the launcher's `qodana` command: once the run is
// configured, every registered workflow extension is called; what they report is printed, then the PHP include path.
package com.intellij.idea

import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.php.config.library.PhpIncludePathManager
import kotlinx.coroutines.runBlocking
import org.jetbrains.qodana.staticAnalysis.inspections.config.QodanaConfig
import org.jetbrains.qodana.staticAnalysis.workflow.QodanaWorkflowExtension
import java.io.PrintStream

fun runQodana(launcher: Launcher, out: PrintStream): Int {
    val extensions = ExtensionPointName<QodanaWorkflowExtension>("org.intellij.qodana.workflowExtension").extensionList
    out.println("${extensions.size} workflow extension(s)")
    // Extensions get a QodanaConfig built without arguments, not one read from qodana.yaml.
    runBlocking { extensions.forEach { it.afterConfiguration(QodanaConfig(), launcher.project) } }
    out.println("PHP include path: " + PhpIncludePathManager.getInstance(launcher.project).includePath.joinToString())
    return 0
}
