package com.selvotec.plugin.misc.console.providers

import com.intellij.openapi.project.Project
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.jetbrains.php.lang.psi.elements.impl.ParameterListImpl
import com.selvotec.plugin.common.helpers.getAllSubPhpClasses
import com.selvotec.plugin.common.helpers.isExtends
import com.selvotec.plugin.misc.console.models.ConsoleCommand

/** The framework's commands and the project's: every concrete subclass of the framework's Command. */
class StandardLaravelConsoleCommandsProvider : ConsoleCommandsProvider {
    /**
     * Subclasses that `createFromClass` rejects (abstract ones, or ones with no readable name) are
     * left out by `mapNotNull`.
     */
    override fun getCommands(project: Project): List<ConsoleCommand> =
        PhpIndex.getInstance(project).getAllSubPhpClasses(COMMAND).mapNotNull { createFromClass(it) }

    override fun createFromClass(phpClass: PhpClass): ConsoleCommand? {
        // An abstract subclass is a base for other commands, not a command itself; a class outside
        // the Command hierarchy gives null.
        if (phpClass.isAbstract || !phpClass.isExtends(setOf(COMMAND))) return null
        return getName(phpClass)?.let { ConsoleCommand(it, phpClass) }
    }

    /**
     * The framework's order: `$signature`, else `$name`, else the name given to `#[AsCommand]`.
     * Only the first word counts, as the signature's arguments and options follow it.
     */
    private fun getName(phpClass: PhpClass): String? {
        // The `false` looks for fields rather than constants; each later source is read only when
        // the earlier one has no default value.
        val value = phpClass.findFieldByName("signature", false)?.defaultValue
            ?: phpClass.findFieldByName("name", false)?.defaultValue
            ?: phpClass.getAttributes(AS_COMMAND).firstOrNull()?.parameters?.firstOrNull {
                // The name is the first argument, positional or named `name:`.
                ParameterListImpl.getNameIdentifier(it)?.text.let { name -> name == null || name == "name" }
            }
        // `'migrate:fresh {--seed}'` gives `migrate:fresh`. A blank string, or a value that is not
        // a string literal, gives null and so no command.
        return (value as? StringLiteralExpression)?.contents?.trim()?.split(Regex("\\s+"))?.first()?.ifEmpty { null }
    }

    private companion object {
        /**
         * Every command class must extend this; only its concrete subclasses count.
         */
        const val COMMAND = "\\Illuminate\\Console\\Command"
        /**
         * The attribute read when neither `$signature` nor `$name` has a default value.
         */
        const val AS_COMMAND = "\\Symfony\\Component\\Console\\Attribute\\AsCommand"
    }
}
