// Stand-in for the PHP plug-in's project configuration: the project's CLI interpreter is the `php`
// on the PATH; its settings page is a type only.
package com.jetbrains.php.config

import com.intellij.openapi.project.Project
import com.jetbrains.php.config.interpreters.PhpInterpreter
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl

class PhpProjectConfigurable

class PhpProjectConfigurationFacade(private val project: Project) {
    companion object {
        /**
         * A new facade on every call; the PHP plug-in returns the project's one service.
         */
        @JvmStatic
        fun getInstance(project: Project): PhpProjectConfigurationFacade = PhpProjectConfigurationFacade(project)
    }

    /** Null when no `php` is installed. */
    fun getInterpreter(): PhpInterpreter? = PhpInterpretersManagerImpl.getInstance(project).interpreters.firstOrNull()
}
