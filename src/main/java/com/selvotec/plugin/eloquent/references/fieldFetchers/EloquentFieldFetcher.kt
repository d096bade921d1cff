package com.selvotec.plugin.eloquent.references.fieldFetchers

import com.lorlalin.plugin_pack.strings.toSnakeCase
import com.intellij.psi.PsiElement
import com.selvotec.plugin.eloquent.EloquentInfo

/** A column or attribute of a model, with where it is declared. */
class EloquentField(val name: String, val typeText: String?, val element: PsiElement?)

/** Which of a model's fields a string may name. */
interface EloquentFieldFetcher {
    fun fetch(info: EloquentInfo): List<EloquentField>
}

/** The table's columns, as the migrations or the schema dump declare them. */
object RealFieldsFetcher : EloquentFieldFetcher {
    override fun fetch(info: EloquentInfo): List<EloquentField> = info.fields.map { EloquentField(it.name, it.type, it.element) }
}

/** Accessors: `getFullNameAttribute()` and methods returning an `Attribute`, by their snake-case name. */
object VirtualFieldsFetcher : EloquentFieldFetcher {
    private const val attributeFqn = "\\Illuminate\\Database\\Eloquent\\Casts\\Attribute"

    override fun fetch(info: EloquentInfo): List<EloquentField> = info.realModelClass.methods.mapNotNull { method ->
        val name = method.name ?: return@mapNotNull null
        val attribute = when {
            // "get" plus "Attribute" is 12 characters, so the length check rules out
            // `getAttribute` itself. `getFullNameAttribute` (20 characters) keeps substring(3, 11)
            // = `FullName`, then snake-cased.
            name.length > 12 && name.startsWith("get") && name.endsWith("Attribute") -> name.substring(3, name.length - 9)
            // A method whose type includes the Attribute class keeps its own name, before
            // snake-casing.
            attributeFqn in method.getLocalType(true).types -> name
            else -> return@mapNotNull null
        }
        EloquentField(attribute.toSnakeCase(), "accessor", method)
    }
}

/** Columns, then accessors not named like a column. */
object AllFieldsFetcher : EloquentFieldFetcher {
    override fun fetch(info: EloquentInfo): List<EloquentField> {
        val real = RealFieldsFetcher.fetch(info)
        // On a name clash the column wins, keeping its column type and declaration rather than
        // "accessor".
        return real + VirtualFieldsFetcher.fetch(info).filter { virtual -> real.none { it.name == virtual.name } }
    }
}

/** Date and time columns, by their column type or by a date cast. */
object DateFieldsFetcher : EloquentFieldFetcher {
    private val dateTypes = setOf("date", "datetime", "datetimetz", "timestamp", "timestamptz", "time", "timetz", "year")

    override fun fetch(info: EloquentInfo): List<EloquentField> = RealFieldsFetcher.fetch(info).filter {
        // Column types are lowercased before the check, and a null type never matches. A missing
        // cast counts as no date; any cast containing "date" or "timestamp" counts.
        it.typeText?.lowercase() in dateTypes || info.casts[it.name]?.let { cast -> "date" in cast || "timestamp" in cast } == true
    }
}

/** [inner]'s fields without the ones the framework fills itself: the key and the timestamps. */
class WithoutServiceFieldsFetcher(private val inner: EloquentFieldFetcher) : EloquentFieldFetcher {
    private val service = setOf("id", "created_at", "updated_at", "deleted_at")

    /**
     * Names are compared exactly, so these four service names must match the snake-case column
     * names.
     */
    override fun fetch(info: EloquentInfo): List<EloquentField> = inner.fetch(info).filter { it.name !in service }
}

/**
 * Every column, for `$casts` keys: unlike the fillable and dates lists, which drop the key and
 * the timestamps, any column may have a cast.
 */
object RealFieldsWithoutFilterFetcher : EloquentFieldFetcher by RealFieldsFetcher
