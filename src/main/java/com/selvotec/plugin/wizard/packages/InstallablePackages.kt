/*
 * Describes the optional packages the wizard can add. Each subclass fixes a name, a description, a
 * composer package, an optional artisan setup command and a migrations flag. configure turns a
 * package into settings entries. LaravelSailPackage overrides the configuration dialog so that its
 * command carries the chosen services.
 */
package com.selvotec.plugin.wizard.packages

import com.lorlalin.plugin_pack.ui.StringEditDialog
import com.lorlalin.plugin_pack.ui.TextValidator
import com.selvotec.plugin.wizard.LaravelProjectGeneratorSettings

/** An optional package of the wizard: its composer package, setup command, and whether it has migrations. */
abstract class InstallablePackage(
    val name: String,
    val description: String,
    private val composerPackage: String,
    protected open val artisanCommand: String? = null,
    private val migrations: Boolean = false,
) {
    var enabled = false

    /**
     * Set to true by LaravelSailPackage, which also overrides showConfigurationDialog.
     */
    open val isConfigurable = false

    /** Asks for the package's options; true when the user confirmed them. */
    open fun showConfigurationDialog(settings: LaravelProjectGeneratorSettings): Boolean = false

    /**
     * Reads artisanCommand at call time, so an overriding getter such as Sail's sees any options
     * set before this call.
     */
    fun configure(settings: LaravelProjectGeneratorSettings) {
        settings.addComposerPackage(composerPackage)
        artisanCommand?.let(settings::addArtisanCommand)
        if (migrations) settings.requireMigrations()
    }
}

class LaravelBoostPackage : InstallablePackage("Laravel Boost", "AI guidelines and MCP server", "laravel/boost", "boost:install")
class InstallableFilamentPackage : InstallablePackage("Filament", "Admin panels", "filament/filament", "filament:install --panels")
class LaravelDuskPackage : InstallablePackage("Laravel Dusk", "Browser tests", "laravel/dusk", "dusk:install")
/**
 * Only a composer package, with no setup command and no migrations.
 */
class LaravelEnvoyPackage : InstallablePackage("Laravel Envoy", "Remote server tasks", "laravel/envoy")
class LaravelFortifyPackage : InstallablePackage("Laravel Fortify", "Authentication back end", "laravel/fortify", "fortify:install", true)
class LaravelFolioPackage : InstallablePackage("Laravel Folio", "Page-based routing", "laravel/folio", "folio:install")
class LaravelHorizonPackage : InstallablePackage("Laravel Horizon", "Queue dashboard", "laravel/horizon", "horizon:install")
/**
 * No setup command, but migrations are required.
 */
class LaravelSanctumPackage : InstallablePackage("Laravel Sanctum", "API tokens", "laravel/sanctum", null, true)
class LaravelPromptsPackage : InstallablePackage("Laravel Prompts", "Console forms", "laravel/prompts")
class LaravelScoutPackage : InstallablePackage("Laravel Scout", "Full-text search", "laravel/scout")
class LaravelSocialitePackage : InstallablePackage("Laravel Socialite", "OAuth sign-in", "laravel/socialite")
class LaravelTelescopePackage : InstallablePackage("Laravel Telescope", "Debug assistant", "laravel/telescope", "telescope:install", true)

/** Laravel Sail; "Configure" picks the services of its compose file. */
class LaravelSailPackage : InstallablePackage("Laravel Sail", "Docker environment", "laravel/sail") {
    private var services = "mysql,redis"

    // With the default services this gives "sail:install --with=mysql,redis"; an empty services
    // string gives plain "sail:install".
    override val artisanCommand get() = "sail:install" + (if (services.isEmpty()) "" else " --with=$services")

    override val isConfigurable = true

    override fun showConfigurationDialog(settings: LaravelProjectGeneratorSettings): Boolean {
        // Accepts every text, so the services string is not checked.
        val anyText = object : TextValidator {
            override fun validate(text: String): String? = null
        }
        // Spaces are stripped, so "mysql, pgsql" becomes "mysql,pgsql". On cancel, the return
        // happens before the assignment and the services stay unchanged.
        services = StringEditDialog(null, anyText, name, "Services:", "mysql,pgsql,redis,…").showAndGetValue(services)
            ?.replace(" ", "") ?: return false
        return true
    }
}
