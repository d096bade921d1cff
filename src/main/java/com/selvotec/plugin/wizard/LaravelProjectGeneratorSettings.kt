/*
 * Holds the wizard's choices and collects the work that installation needs. configurePackages lets
 * each enabled package add Composer packages, artisan commands or a migration request. The install
 * steps then read the core package name and arguments, call downloadComposer, and take the
 * deduplicated package list and the artisan commands. downloadComposer depends on
 * composerExecution having been set beforehand.
 */
package com.selvotec.plugin.wizard

import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.php.composer.execution.ComposerExecution
import com.jetbrains.php.util.PhpConfigurationUtil
import com.selvotec.plugin.wizard.installation.InstallationContext
import com.selvotec.plugin.wizard.installation.InstallationStepResult

class LaravelProjectGeneratorSettings(private val packages: LaravelProjectPackages) {
    var configuredPhpExecutorName: String? = null
    var useGloballyProvidedComposer: Boolean = false
    var composerExecution: ComposerExecution? = null
    var initGit: Boolean = true
    var usedStarterKit: String = ""

    private val composerPackages = mutableListOf<String>()
    private val artisanCommands = mutableListOf<String>()
    private var needMigrations: Boolean = false

    /**
     * Examples: an empty kit gives "laravel/laravel", "volt" gives the livewire kit at
     * dev-components, and "react" gives "laravel/react-starter-kit".
     */
    fun getCorePackageName(): String = if (usedStarterKit != "") {
        if (usedStarterKit == "volt")
          "laravel/livewire-starter-kit:dev-components"
        else
            "laravel/$usedStarterKit-starter-kit"
    } else "laravel/laravel"

    fun getCorePackageArguments(): String {
        // Any selected starter kit switches installation to dev stability; the plain skeleton
        // stays on stable.
        val stabilityInstallOption = if (usedStarterKit != "") "--stability=dev" else "--stability=stable"

        return "--remove-vcs --prefer-dist --ansi --no-interaction --ignore-platform-reqs ${stabilityInstallOption}"
    }

    /**
     * With a global composer, nothing is downloaded and the step succeeds at once.
     */
    fun downloadComposer(context: InstallationContext): InstallationStepResult {
        if (useGloballyProvidedComposer) {
            return InstallationStepResult.success("Using globally installed composer")
        }

        val composerFile = composerPharDownload(context) ?: return InstallationStepResult.fail("Failed downloading composer.phar")

        // The downloaded path is added to the existing execution; if composerExecution was never
        // set, the step fails even though the file was downloaded.
        composerExecution = composerExecution?.addPharDownloadPath(composerFile.path)
                ?: return InstallationStepResult.fail("Composer Executor is not configured")

        return InstallationStepResult.success("composer.phar downloaded and configured")
    }

    private fun composerPharDownload(context: InstallationContext): VirtualFile? {
        return PhpConfigurationUtil.downloadFile(
                context.project,
                null,
                context.baseDir.path,
                "https://getcomposer.org/composer-stable.phar",
                "composer.phar"
        )
    }

    fun addArtisanCommand(command: String) {
        // Every stored command gets the non-interactive flag prepended, e.g. "key:generate"
        // becomes "--no-interaction key:generate".
        artisanCommands.add("--no-interaction $command")
    }

    fun addComposerPackage(packageName: String) {
        composerPackages.add(packageName)
    }

    /**
     * Only sets a flag, so repeated requests still add a single migrate command.
     */
    fun requireMigrations() {
        needMigrations = true
    }

    /**
     * distinct keeps the first occurrence of each name in insertion order.
     */
    fun listComposerPackages(): List<String> = composerPackages.distinct()

    /** Migrations run last, after the packages' commands have published theirs. */
    fun listArtisanCommands(): List<String> = if (needMigrations) artisanCommands + "--no-interaction migrate" else artisanCommands

    /**
     * Packages are configured in the order enabledPackages yields them, which fixes the order of
     * the collected commands.
     */
    fun configurePackages() {
        packages.enabledPackages.forEach {
            it.configure(this)
        }
    }
}
