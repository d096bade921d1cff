/*
 * Runs a combined metadata refresh: first each updater given to the constructor, in list order,
 * then the updater of every enabled package or additional-support entry that supplies one; the
 * returned value carries no data.
 */
package com.selvotec.plugin.extension.settings.metadata

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class MultiMetadataUpdater(
    private val settings: LaravelIdeaSettings,
    private val metadataUpdaters: List<MetadataUpdater<*>>,
) : MetadataUpdater<Any>(settings) {

    override val processName = "Fetching Laravel Project Metadata"

    override fun updateMetadata(): Any {
        metadataUpdaters.forEach { it.updateMetadata() }

        settings.packages.enabledPackages().plus(settings.packages.enabledAdditionalSupport())
            .filterIsInstance<HasMetadataUpdater>()
            .mapNotNull { it.getMetadataUpdater() }
            .forEach { it.updateMetadata() }
        return Any()
    }
}
