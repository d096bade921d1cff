package com.selvotec.plugin.misc.console.models

import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.misc.console.run.ArtisanCommandRunner

/** An artisan command: the name it is called by and the class that declares it. */
class ConsoleCommand(val name: String, val phpClass: PhpClass) {
    /** Runs `artisan <name>` with the project's default runner. */
    fun run() = ArtisanCommandRunner.getDefaultRunner(phpClass.project).run(phpClass.project, listOf(name), name)
}
