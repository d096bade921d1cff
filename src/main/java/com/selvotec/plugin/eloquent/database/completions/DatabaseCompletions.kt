/*
 * Completes table and column names in strings given to database and schema calls, reading the
 * project's tables from the meta source the settings choose. getProjectTables caches those tables
 * per project until any PSI change, and both TableNames and ColumnNames read through it.
 * Conditions pair a facade and argument position with a completion: the first argument of
 * `DB::table`, of the listed `Schema` methods and of table-name validation rules gets table names.
 * The second argument of `Schema` column methods, as a string or as array values, gets the columns
 * of the table named in the first.
 */
package com.selvotec.plugin.eloquent.database.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.PsiModificationTracker
import com.lorlalin.plugin_pack.linkedListOf
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionString
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.psi.PsiElementCache
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.conditions.FacadeNameCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAll
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.selvotec.plugin.eloquent.database.models.DatabaseTables
import com.selvotec.plugin.extension.LaravelIdeaService
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.validation.Validation

object DatabaseCompletions {
    /**
     * One cache shared by every caller, keyed by this name.
     */
    private val cache = PsiElementCache<DatabaseTables>("selvotec.cached.project_tables")

    /** The project's tables, as the chosen meta source reads them (none without one); kept until any PSI changes. */
    fun getProjectTables(settings: LaravelIdeaSettings): DatabaseTables = cache.getCachedValue(settings.project) {
        // Null when no meta source is chosen for these settings.
        val tables = LaravelIdeaService.getInstance().getDatabaseMetaSource(settings)?.getTables(settings)
        // An empty result is cached too, and any PSI change in the project drops the cache, so
        // editing a migration shows up at the next completion.
        CachedValueProvider.Result(tables ?: DatabaseTables(emptyList()), PsiModificationTracker.MODIFICATION_COUNT)
    }

    /**
     * Schema methods whose first argument is a table name.
     */
    private val tableMethods = arrayOf("table", "drop", "dropIfExists", "hasTable", "hasColumn", "hasColumns", "getColumnListing",
        "getColumnType", "rename", "dropColumns", "whenTableHasColumn", "whenTableDoesntHaveColumn")
    /**
     * Each of these is also in tableMethods, so its first argument completes tables and its second
     * the columns of that table.
     */
    private val columnMethods = arrayOf("hasColumn", "hasColumns", "getColumnType", "dropColumns", "whenTableHasColumn", "whenTableDoesntHaveColumn")

    /** Table names in `DB::table('…')`, `Schema::` calls and `Rule::exists('…')`; a `Schema::` call's columns of the table named first. */
    val completion = StringInParameterListCompletion<StringCompletion>(
        stringCompletions = linkedListOf(
            CompletionPair(conditionAll(FacadeNameCondition("DB"), methodParameterCondition(1, "table")), TableNames()),
            CompletionPair(conditionAll(FacadeNameCondition("Schema"), methodParameterCondition(1, *tableMethods)), TableNames()),
            CompletionPair(Validation.getTableNamesCondition(), TableNames()),
            CompletionPair(conditionAll(FacadeNameCondition("Schema"), methodParameterCondition(2, *columnMethods)), ColumnNames()),
        ),
        arrayValueCompletions = linkedListOf(
            CompletionPair(conditionAll(FacadeNameCondition("Schema"), methodParameterCondition(2, *columnMethods)), ColumnNames()),
        ),
    )

    private class TableNames : StringCompletion {
        // Names come out as the source gives them, so a schema-qualified table appears as
        // `public.users`.
        override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) =
            getProjectTables(context.settings).allTables.forEach { set.addElement(SimpleLookupElementFactory.INSTANCE.create(it.name.value, target)) }
    }

    private class ColumnNames : StringCompletion {
        override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
            // Only a string first argument names the table; a variable or a missing argument stops
            // with no items.
            val table = context.getParameter(0).getStringValue()?.value ?: return
            // findTable matches with or without the schema, so `Schema::hasColumn('users', '…')`
            // lists the columns of `public.users`; an unknown table adds nothing, and each item
            // pairs the column's name with its type.
            getProjectTables(context.settings).findTable(table)?.fields.orEmpty()
                .forEach { set.addElement(SimpleLookupElementFactory.INSTANCE.create(CompletionString(it.name, it.type), target)) }
        }
    }
}
