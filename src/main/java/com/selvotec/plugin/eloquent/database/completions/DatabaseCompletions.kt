package com.selvotec.plugin.eloquent.database.completions

import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.PsiModificationTracker
import com.selvotec.plugin.common.psi.PsiElementCache
import com.selvotec.plugin.eloquent.database.migrations.DatabaseFromMigrationsMetaSource
import com.selvotec.plugin.eloquent.database.models.DatabaseTables
import com.selvotec.plugin.eloquent.database.source.DatabaseSchemaDumpSource
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

object DatabaseCompletions {
    private val cache = PsiElementCache<DatabaseTables>("selvotec.cached.project_tables")

    // LaravelIdeaService.getDatabaseMetaSource and the registered dump sources replace this choice when the extension core joins.
    private val metaSource = DatabaseFromMigrationsMetaSource(listOf(DatabaseSchemaDumpSource()))

    /** The project's tables, as the meta source reads them; kept until any PSI changes. */
    fun getProjectTables(settings: LaravelIdeaSettings): DatabaseTables = cache.getCachedValue(settings.project) {
        CachedValueProvider.Result(metaSource.getTables(settings), PsiModificationTracker.MODIFICATION_COUNT)
    }
}
