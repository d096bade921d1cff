// Stand-in for the PHP plug-in's project configuration: the project's CLI interpreter is the `php`
// on the PATH; its settings page is a type only.
package com.jetbrains.php.config

import com.intellij.openapi.project.Project
import com.jetbrains.php.config.interpreters.PhpInterpreter
import java.io.File

class PhpProjectConfigurable

class PhpProjectConfigurationFacade {
    companion object {
        private val instance = PhpProjectConfigurationFacade()

        @JvmStatic
        fun getInstance(project: Project): PhpProjectConfigurationFacade = instance
    }

    /** Null when no `php` is installed. */
    fun getInterpreter(): PhpInterpreter? = System.getenv("PATH").orEmpty().split(File.pathSeparator)
        .map { File(it, "php") }.firstOrNull { it.canExecute() }?.let { PhpInterpreter(it.path) }
}
