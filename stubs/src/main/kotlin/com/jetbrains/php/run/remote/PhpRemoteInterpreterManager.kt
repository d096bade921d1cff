// Stand-in for the PHP plug-in's remote interpreters: their plug-in is not there, so there is no manager.
package com.jetbrains.php.run.remote

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.project.Project
import com.intellij.util.PathMappingSettings
import com.jetbrains.php.PhpBundle
import com.jetbrains.php.config.interpreters.PhpSdkAdditionalData

abstract class PhpRemoteInterpreterManager {
    companion object {
        /**
         * Always null here; the PHP plug-in gives null only while its remote interpreter plug-in
         * is disabled.
         */
        @JvmStatic
        fun getInstance(): PhpRemoteInterpreterManager? = null

        @JvmStatic
        fun getRemoteInterpreterPluginIsDisabledErrorMessage(): String =
            PhpBundle.message("remote.interpreter.can.t.be.executed.please.enable.the.php.remote.interpreter.plugin")
    }

    abstract fun createPathMappings(project: Project, data: PhpSdkAdditionalData): PathMappingSettings

    abstract fun getRemoteProcessHandler(
        project: Project,
        data: PhpSdkAdditionalData,
        commandLine: GeneralCommandLine,
        withPty: Boolean,
        extraMappings: Array<PathMappingSettings.PathMapping>,
    ): ProcessHandler
}
