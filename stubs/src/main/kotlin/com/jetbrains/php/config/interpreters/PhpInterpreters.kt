// Stand-in for the PHP plug-in's interpreters: the one interpreter it knows is the `php` on the
// PATH, local, named "php".
package com.jetbrains.php.config.interpreters

import com.intellij.openapi.project.Project
import com.intellij.util.EnvironmentUtil
import java.io.File

/** The remote-interpreter data of an interpreter; local ones have nothing in it. */
class PhpSdkAdditionalData

class PhpInterpreter(val id: String, val name: String, val pathToPhpExecutable: String?) {
    /** The stand-in knows local interpreters only. */
    val isRemote: Boolean = false

    /** No php.ini of its own is configured: php reads its default one. */
    val customIni: String? = null

    val phpSdkAdditionalData = PhpSdkAdditionalData()
}

class PhpInterpretersManagerImpl private constructor() {
    companion object {
        /**
         * A new manager on every call; the PHP plug-in returns the project's one service.
         */
        @JvmStatic
        fun getInstance(project: Project) = PhpInterpretersManagerImpl()
    }

    val interpreters: List<PhpInterpreter>
        get() = EnvironmentUtil.getEnvironmentMap()["PATH"].orEmpty().split(File.pathSeparator)
            .map { File(it, "php") }.firstOrNull { it.canExecute() }
            ?.let { listOf(PhpInterpreter(it.path, "php", it.path)) }.orEmpty()

    fun findInterpreter(name: String?): PhpInterpreter? = interpreters.firstOrNull { it.name == name }

    fun findInterpreterById(id: String?): PhpInterpreter? = interpreters.firstOrNull { it.id == id }
}
