/*
 * Rebuilds the project's tables by replaying schema history: schema dump files, turned into table
 * changes by dump sources, then the Schema calls in each migration's `up()` method. Each Schema
 * call becomes a TableChange that edits a map from table name to column list when applied. Inside
 * it, the Blueprint calls on the closure's table variable run in order as column edits. getTables
 * gathers changes from both directories in file name order and hands them to
 * DatabaseTables.replay, so a migration sees the tables made before it. Each migration file's
 * changes are cached until that file changes.
 */
package com.selvotec.plugin.eloquent.database.migrations

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.Variable
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.psi.PsiElementCache
import com.selvotec.plugin.eloquent.database.DatabaseMetaSource
import com.selvotec.plugin.eloquent.database.SchemaDumpSource
import com.selvotec.plugin.eloquent.database.models.DatabaseField
import com.selvotec.plugin.eloquent.database.models.DatabaseTables
import com.selvotec.plugin.eloquent.database.models.TableChange
import com.selvotec.plugin.eloquent.database.models.tableKey
import com.selvotec.plugin.extension.extensionPoints.ExtensionPoints
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.common.helpers.arrayValues

/**
 * The schema the project's migrations build: the schema dumps first (a squashed history), then
 * the `.php` files of `database/migrations` by file name, as `artisan migrate` runs them. Only `up()` counts.
 * Without [dumpSources] the registered schema dump sources read the dumps.
 */
class DatabaseFromMigrationsMetaSource(private val dumpSources: List<SchemaDumpSource>? = null) : DatabaseMetaSource {
    /**
     * The id under which the settings choose this source.
     */
    override val id: String = "migrations"

    override fun getTables(settings: LaravelIdeaSettings): DatabaseTables {
        val manager = PsiManager.getInstance(settings.project)
        // Only direct children of the directory, sorted by name, so migrations with sortable
        // prefixes replay in that order; a missing directory gives no files.
        fun files(dir: String, extension: String): List<PsiFile> = settings.getProjectFile(dir)?.children.orEmpty()
            .filter { it.name.endsWith(extension) }.sortedBy { it.name }.mapNotNull { manager.findFile(it) }

        // Every dump file is offered to every source, the given ones if any, and all their changes
        // are joined.
        val dump = files("database/schema", ".sql").flatMap { file -> (dumpSources ?: ExtensionPoints.instance.getSchemaDumpSources()).flatMap { it.getTableChanges(file) } }
        // Dump changes come first, so migrations after a squash alter the dumped tables.
        return DatabaseTables.replay(dump + files("database/migrations", ".php").flatMap { migrationChanges(it) })
    }
}

/**
 * Changes cached per migration file.
 */
private val cache = PsiElementCache<List<TableChange>>("selvotec.cached.migration_tables")

/**
 * The file itself is the dependency, so only editing that file recomputes its changes.
 */
private fun migrationChanges(file: PsiFile): List<TableChange> = cache.getCachedValue(file) {
    // The first `up` method in the file; `down()` and a file without `up()` add nothing.
    val up = PsiTreeUtil.findChildrenOfType(file, Method::class.java).firstOrNull { it.name == "up" }
    // Every call inside `up()`, nested ones included, is tried; Blueprint calls on the closure
    // variable fall out in schemaChange because their receiver is no Schema class.
    CachedValueProvider.Result(PsiTreeUtil.findChildrenOfType(up, MethodReference::class.java).mapNotNull { schemaChange(it) }, file)
}

private fun PsiElement?.string(): String? = getStringValue()?.value

/** A string argument, or the strings of an array argument: `dropColumn('a')`, `dropColumn(['a', 'b'])`. */
private fun PsiElement.strings(): List<String> =
    if (this is ArrayCreationExpression) arrayValues().mapNotNull { it.string() } else listOfNotNull(string())

/** `Schema::create/table/drop/dropIfExists/rename(...)`, also after `Schema::connection(...)`. */
private fun schemaChange(call: MethodReference): TableChange? {
    // Walks the receiver chain to its root, so `Schema::connection('x')->create(...)` counts as a
    // Schema call.
    var receiver = call.classReference
    while (receiver is MethodReference) receiver = receiver.classReference
    if ((receiver as? ClassReference)?.name != "Schema") return null
    // A table named by a variable cannot be followed, so the call is ignored.
    val name = call.getParameter(0).string() ?: return null
    // `create` stores a new list under the name as written; `table`, `drop` and `rename` find the
    // table through tableKey, so `Schema::table('users', …)` edits a dumped `public.users`, and an
    // unknown table is left alone.
    return when (call.name) {
        "create" -> columnChanges(call).let { changes ->
            TableChange { tables -> tables[name] = mutableListOf<DatabaseField>().also { fields -> changes.forEach { it(fields) } } }
        }
        "table" -> columnChanges(call).let { changes ->
            TableChange { tables -> tables[tables.tableKey(name)]?.let { fields -> changes.forEach { it(fields) } } }
        }
        "drop", "dropIfExists" -> TableChange { it.remove(it.tableKey(name)) }
        "rename" -> call.getParameter(1).string()?.let { to -> TableChange { it.remove(it.tableKey(name))?.let { fields -> it[to] = fields } } }
        else -> null
    }
}

/** The Blueprint calls on the closure's `$table`, in order. */
private fun columnChanges(call: MethodReference): List<(MutableList<DatabaseField>) -> Unit> {
    val argument = call.getParameter(1)
    // The closure is the second argument itself or the first function inside it.
    val closure = argument as? Function ?: PsiTreeUtil.findChildOfType(argument, Function::class.java) ?: return emptyList()
    // The closure's first parameter name, such as `table` for `function (Blueprint $table)`; only
    // calls on that variable count.
    val table = closure.parameters.firstOrNull()?.name ?: return emptyList()
    // Chained modifiers like `->nullable()` drop out, since their receiver is the column call, not
    // the variable.
    return PsiTreeUtil.findChildrenOfType(closure, MethodReference::class.java)
        .filter { (it.classReference as? Variable)?.name == table }
        .mapNotNull { columnChange(it) }
}

/** Blueprint methods that add one column named by their first argument; the method is the column's type. */
private val columnTypes = ("bigIncrements bigInteger binary boolean char date dateTime dateTimeTz decimal double enum " +
    "float foreignId foreignUlid foreignUuid geography geometry increments integer ipAddress json jsonb longText " +
    "macAddress mediumIncrements mediumInteger mediumText set smallIncrements smallInteger string text time timeTz " +
    "timestamp timestampTz tinyIncrements tinyInteger tinyText ulid unsignedBigInteger unsignedInteger " +
    "unsignedMediumInteger unsignedSmallInteger unsignedTinyInteger uuid vector year").split(' ').toSet()

/**
 * The columns that `timestamps()` adds and `dropTimestamps()` removes.
 */
private val timestamps = listOf("created_at", "updated_at")

/**
 * A column edit for the calls it models, else null.
 */
private fun columnChange(call: MethodReference): ((MutableList<DatabaseField>) -> Unit)? {
    val method = call.name ?: return null
    val first = call.getParameter(0).string()
    // The element kept for navigation is the first argument, or the call itself for calls without
    // one, such as `timestamps()`.
    val at = call.getParameter(0) ?: call
    // `$table->morphs('taggable')` adds `taggable_type` (string) and `taggable_id`
    // (unsignedBigInteger); `id()` with no argument adds `id` of type `id`; a column type with a
    // non-string first argument adds nothing.
    val added = when (method) {
        "id" -> listOf(DatabaseField(first ?: "id", method, at))
        "timestamps", "nullableTimestamps", "timestampsTz" -> timestamps.map { DatabaseField(it, "timestamp", at) }
        "softDeletes", "softDeletesTz" -> listOf(DatabaseField(first ?: "deleted_at", "timestamp", at))
        "rememberToken" -> listOf(DatabaseField("remember_token", "string", at))
        "morphs", "nullableMorphs" -> first?.let { listOf(DatabaseField("${it}_type", "string", at), DatabaseField("${it}_id", "unsignedBigInteger", at)) }
        in columnTypes -> first?.let { listOf(DatabaseField(it, method, at)) }
        else -> null
    }
    // A re-added column replaces the old one of that name and moves to the end with its new type.
    if (added != null) return { fields -> added.forEach { field -> fields.removeAll { it.name == field.name }; fields.add(field) } }
    // `dropColumn` collects the strings of every argument, arrays included.
    val dropped = when (method) {
        "dropColumn" -> call.parameters.flatMap { it.strings() }
        "dropTimestamps", "dropTimestampsTz" -> timestamps
        "dropSoftDeletes", "dropSoftDeletesTz" -> listOf(first ?: "deleted_at")
        "renameColumn" -> {
            // A non-string new name leaves the call unmodeled.
            val to = call.getParameter(1).string() ?: return null
            // The renamed column keeps its type and place, and points at the new name's argument.
            return { fields -> fields.replaceAll { if (it.name == first) DatabaseField(to, it.type, call.getParameter(1)) else it } }
        }
        else -> return null
    }
    // Dropping a column that is not there changes nothing.
    return { fields -> fields.removeAll { it.name in dropped } }
}
