package com.selvotec.plugin.misc.console.models

import com.jetbrains.php.lang.psi.elements.PhpClass

/** An artisan command: the name it is called by and the class that declares it. */
class ConsoleCommand(val name: String, val phpClass: PhpClass) {
    /**
     * Runs `php artisan <name>`. The artisan runners are not in the build yet, so nothing runs
     * until this hands the command to the project's default runner.
     */
    fun run() {}
}
