/*
 * Looks up each extension kind through IntelliJ extension points whose names combine the given
 * plugin id with a fixed suffix. Providers therefore come from plugin descriptors that register
 * under those names, rather than from a hard-coded list. Each getter reads extensionList when it
 * is called instead of storing the result.
 */
package com.selvotec.plugin.extension.extensionPoints

import com.intellij.openapi.extensions.ExtensionPointName
import com.selvotec.plugin.eloquent.database.DatabaseMetaSource
import com.selvotec.plugin.eloquent.database.SchemaDumpSource
import com.selvotec.plugin.extension.customConfig.models.completion.CustomConfigCompletionContributor
import com.selvotec.plugin.integrations.database.providers.DatabaseConnectionProvider
import com.selvotec.plugin.misc.console.run.ArtisanCommandRunner
import com.selvotec.plugin.views.usages.ViewUsagesProvider

class PluginExtensionPoints(pluginId: String) : ExtensionPoints {
    /**
     * The pluginId "demo" gives the name "demo.customConfigCompletionContributor". This must match
     * an extension point declared in a plugin.xml for any extensions to be found.
     */
    private val customConfigCompletionContributors =
        ExtensionPointName<CustomConfigCompletionContributor>("$pluginId.customConfigCompletionContributor")
    private val viewUsagesProviders = ExtensionPointName<ViewUsagesProvider>("$pluginId.viewUsagesProvider")
    private val databaseMetaSources = ExtensionPointName<DatabaseMetaSource>("$pluginId.databaseMetaSource")
    /**
     * Unlike the default implementation, this lets descriptors contribute schema dump sources.
     */
    private val schemaDumpSources = ExtensionPointName<SchemaDumpSource>("$pluginId.schemaDumpSource")
    private val databaseConnectionProviders =
        ExtensionPointName<DatabaseConnectionProvider>("$pluginId.databaseConnectionProvider")
    private val artisanCommandRunners = ExtensionPointName<ArtisanCommandRunner>("$pluginId.artisanCommandRunner")

    /**
     * extensionList is read fresh on every call, so extensions the platform adds or removes after
     * construction are visible to later calls.
     */
    override fun getCustomConfigCompletionContributors(): List<CustomConfigCompletionContributor> =
        customConfigCompletionContributors.extensionList

    override fun getViewUsagesProviders(): List<ViewUsagesProvider> = viewUsagesProviders.extensionList

    override fun getDatabaseMetaSources(): List<DatabaseMetaSource> = databaseMetaSources.extensionList

    override fun getSchemaDumpSources(): List<SchemaDumpSource> = schemaDumpSources.extensionList

    override fun getDatabaseConnectionProviders(): List<DatabaseConnectionProvider> =
        databaseConnectionProviders.extensionList

    override fun getArtisanCommandRunners(): List<ArtisanCommandRunner> = artisanCommandRunners.extensionList
}
