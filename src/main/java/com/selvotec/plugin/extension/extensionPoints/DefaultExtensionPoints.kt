/*
 * Supplies the built-in providers for each extension kind: one fixed implementation per kind,
 * except schema dump sources, which have none. The lists are created once per instance, and every
 * getter returns that same list and the same provider objects, so all callers share them.
 */
package com.selvotec.plugin.extension.extensionPoints

import com.selvotec.plugin.eloquent.database.DatabaseMetaSource
import com.selvotec.plugin.eloquent.database.SchemaDumpSource
import com.selvotec.plugin.eloquent.database.migrations.DatabaseFromMigrationsMetaSource
import com.selvotec.plugin.extension.customConfig.models.completion.CustomConfigCompletionContributor
import com.selvotec.plugin.extension.customConfig.models.completion.StandardCustomConfigCompletionContributor
import com.selvotec.plugin.integrations.database.providers.DatabaseConnectionProvider
import com.selvotec.plugin.integrations.database.providers.LaravelDatabaseConfigConnectionProvider
import com.selvotec.plugin.misc.console.run.ArtisanCommandRunner
import com.selvotec.plugin.misc.console.run.PhpInterpreterArtisanCommandRunner
import com.selvotec.plugin.views.usages.PhpViewUsagesProvider
import com.selvotec.plugin.views.usages.ViewUsagesProvider

class DefaultExtensionPoints : ExtensionPoints {
    /**
     * Built at construction rather than inside the getters, so repeated calls do not create new
     * providers.
     */
    private val customConfigCompletionContributors = listOf(StandardCustomConfigCompletionContributor())
    private val viewUsagesProviders = listOf(PhpViewUsagesProvider())
    private val databaseMetaSources = listOf(DatabaseFromMigrationsMetaSource())
    private val databaseConnectionProviders = listOf(LaravelDatabaseConfigConnectionProvider())
    private val artisanCommandRunners = listOf(PhpInterpreterArtisanCommandRunner())

    override fun getCustomConfigCompletionContributors(): List<CustomConfigCompletionContributor> =
        customConfigCompletionContributors

    override fun getViewUsagesProviders(): List<ViewUsagesProvider> = viewUsagesProviders

    override fun getDatabaseMetaSources(): List<DatabaseMetaSource> = databaseMetaSources

    /**
     * Callers that go through this implementation find no schema dump sources, unlike the other
     * five kinds, which each have exactly one provider.
     */
    override fun getSchemaDumpSources(): List<SchemaDumpSource> = emptyList()

    override fun getDatabaseConnectionProviders(): List<DatabaseConnectionProvider> = databaseConnectionProviders

    override fun getArtisanCommandRunners(): List<ArtisanCommandRunner> = artisanCommandRunners
}
