/*
 * Collects Artisan console commands for a project from a chain of providers and resolves them back
 * to PHP classes. getCommands flattens each provider's commands into lightweight Command records
 * and caches that list per project. Each record holds the name, the class FQN and whether the
 * class lies outside vendor. getCommandsByName filters that cached list and rebuilds full
 * ConsoleCommand objects through createCommandFromClass.
 */
package com.selvotec.plugin.misc.console

import com.intellij.openapi.project.Project
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.PsiModificationTracker
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.helpers.getClassByFQNFiltered
import com.selvotec.plugin.common.helpers.getFqnObject
import com.selvotec.plugin.common.helpers.isNotInVendor
import com.selvotec.plugin.common.psi.PsiElementCache
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.misc.console.models.ConsoleCommand
import com.selvotec.plugin.misc.console.providers.ConsoleCommandsProvider
import com.selvotec.plugin.misc.console.providers.StandardLaravelConsoleCommandsProvider

object ConsoleCommands {
    fun getCommands(settings: LaravelIdeaSettings): List<Command> {
        val project = settings.project
        // The Result declares PsiModificationTracker.MODIFICATION_COUNT as its dependency, which
        // ties the cached list to PSI changes instead of rebuilding it on every call.
        return cache.getCachedValue(project) {
            val consoleCommands = getProviders(project)
                .flatMap { it.getCommands(project) }
                .map { Command(
                    it.name,
                    it.phpClass.getFqnObject(),
                    it.phpClass.isNotInVendor(settings)) }

            return@getCachedValue CachedValueProvider.Result(consoleCommands, PsiModificationTracker.MODIFICATION_COUNT)
        }
    }

    /**
     * Several commands can share a name, so this may return more than one. Classes the index
     * cannot find, or that no provider turns into a ConsoleCommand, are dropped, so an unknown
     * name gives an empty list.
     */
    fun getCommandsByName(settings: LaravelIdeaSettings, name: String): List<ConsoleCommand> =
        getCommands(settings)
            .filter { it.name == name }
            .mapNotNull { settings.phpIndex.getClassByFQNFiltered(it.classFqn) }
            .mapNotNull { createCommandFromClass(it) }

    /**
     * Providers are asked in getProviders order and the first non-null result wins, so the
     * standard provider takes precedence over package providers.
     */
    fun createCommandFromClass(phpClass: PhpClass): ConsoleCommand? {
        val project = phpClass.project
        return getProviders(project).firstNotNullOfOrNull {
            it.createFromClass(phpClass)
        }
    }

    private val standardCommandsProvider = StandardLaravelConsoleCommandsProvider()

    private val cache = PsiElementCache<List<Command>>("laravel-console-commands")

    /**
     * The standard provider always comes first, followed by enabled packages and additional
     * support entries that implement ConsoleCommandsProvider. Entries that do not implement it are
     * skipped.
     */
    private fun getProviders(project: Project): List<ConsoleCommandsProvider> {
        val settings = LaravelIdeaSettings.getInstance(project)
        return listOf(standardCommandsProvider) +
                (settings.packages.enabledPackages() + settings.packages.enabledAdditionalSupport())
                    .filterIsInstance<ConsoleCommandsProvider>()
    }

    data class Command(val name: String, val classFqn: Fqn, val inProject: Boolean) {
        override fun toString() = name
    }
}
