package com.selvotec.plugin.extension.settings.metadata

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

/** A step that reads project metadata again; [processName] titles it while it runs. */
abstract class MetadataUpdater<T>(@Suppress("unused") settings: LaravelIdeaSettings) {
    abstract val processName: String

    abstract fun updateMetadata(): T
}

/** A package support with its own metadata step. */
interface HasMetadataUpdater {
    /**
     * Null means the support has no step. The step's result type is left open.
     */
    fun getMetadataUpdater(): MetadataUpdater<*>?
}
