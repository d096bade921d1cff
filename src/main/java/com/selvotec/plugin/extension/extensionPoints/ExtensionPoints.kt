/*
 * Declares the six provider lists that the plugin queries per extension kind. The companion's
 * instance hands back whatever implementation LaravelIdeaService currently holds.
 */
package com.selvotec.plugin.extension.extensionPoints

import com.selvotec.plugin.eloquent.database.DatabaseMetaSource
import com.selvotec.plugin.eloquent.database.SchemaDumpSource
import com.selvotec.plugin.extension.LaravelIdeaService
import com.selvotec.plugin.extension.customConfig.models.completion.CustomConfigCompletionContributor
import com.selvotec.plugin.integrations.database.providers.DatabaseConnectionProvider
import com.selvotec.plugin.misc.console.run.ArtisanCommandRunner
import com.selvotec.plugin.views.usages.ViewUsagesProvider

interface ExtensionPoints {
    fun getCustomConfigCompletionContributors(): List<CustomConfigCompletionContributor>
    fun getViewUsagesProviders(): List<ViewUsagesProvider>
    fun getDatabaseMetaSources(): List<DatabaseMetaSource>
    fun getSchemaDumpSources(): List<SchemaDumpSource>
    fun getDatabaseConnectionProviders(): List<DatabaseConnectionProvider>
    fun getArtisanCommandRunners(): List<ArtisanCommandRunner>

    companion object {
        // The getter runs on every access and is not cached, so it always reflects the service's
        // current extensionPoints value.
        val instance: ExtensionPoints
            get() = LaravelIdeaService.getInstance().extensionPoints
    }
}
