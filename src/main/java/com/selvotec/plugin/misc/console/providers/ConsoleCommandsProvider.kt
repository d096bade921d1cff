package com.selvotec.plugin.misc.console.providers

import com.intellij.openapi.project.Project
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.misc.console.models.ConsoleCommand

/** A source of artisan commands: the framework's own, or a package's. */
interface ConsoleCommandsProvider {
    /**
     * Every command this source finds in the project.
     */
    fun getCommands(project: Project): List<ConsoleCommand>

    /** The command the class declares, or null when this provider doesn't know the class. */
    fun createFromClass(phpClass: PhpClass): ConsoleCommand?
}
