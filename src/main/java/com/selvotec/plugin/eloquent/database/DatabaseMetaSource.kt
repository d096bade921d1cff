package com.selvotec.plugin.eloquent.database

import com.selvotec.plugin.eloquent.database.models.DatabaseTables
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

/** Where the project's tables and columns are read from; the settings choose one by [id]. */
interface DatabaseMetaSource {
    /**
     * The settings select the source by this value.
     */
    val id: String

    /**
     * DatabaseCompletions caches the result per project until any PSI changes.
     */
    fun getTables(settings: LaravelIdeaSettings): DatabaseTables
}
