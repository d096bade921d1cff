package com.selvotec.plugin.eloquent.database.models

import com.intellij.psi.PsiElement

/** A table name as a source gives it, maybe schema-qualified (`public.users` in a PostgreSQL dump). */
@JvmInline
value class TableName(val value: String) {
    /**
     * Only the part after the last dot: `public.users` gives `users`, and a name without a dot
     * stays as is.
     */
    fun withoutSchema(): TableName = TableName(value.substringAfterLast('.'))

    /** Code names a table with or without its schema. */
    fun matches(name: String): Boolean = value == name || withoutSchema().value == name

    override fun toString(): String = value
}

/**
 * A column; [type] is the declaring Blueprint method (`string`, `foreignId`) or the SQL type. [element]
 * is where it is declared (the migration's column string or call, the dump's column line), outside equality.
 */
data class DatabaseField(val name: String, val type: String) {
    /**
     * Kept out of the primary constructor so equals and hashCode ignore it: fields of equal name
     * and type compare equal wherever declared.
     */
    var element: PsiElement? = null
        private set

    constructor(name: String, type: String, element: PsiElement?) : this(name, type) {
        this.element = element
    }
}

class DatabaseTable(val name: TableName, val fields: List<DatabaseField>) {
    fun getFieldByName(name: String): DatabaseField? = fields.find { it.name == name }
}

class DatabaseTables(val allTables: List<DatabaseTable>) {
    /**
     * First match wins, so with both `users` and `public.users` present the list order decides.
     */
    fun findTable(name: String): DatabaseTable? = allTables.find { it.name.matches(name) }

    companion object {
        /** The tables left after replaying [changes] in order, as the database would run them. */
        fun replay(changes: List<TableChange>): DatabaseTables {
            // Insertion order, so tables come out in creation order; a rename removes and re-adds,
            // moving the table to the end.
            val tables = LinkedHashMap<String, MutableList<DatabaseField>>()
            changes.forEach { it.applyTo(tables) }
            // toList copies each working list, so the result is cut off from the map used while
            // replaying.
            return DatabaseTables(tables.map { (name, fields) -> DatabaseTable(TableName(name), fields.toList()) })
        }
    }
}

/** One step of a schema's history (a migration's Schema call, a dump's CREATE TABLE), on the columns by table name. */
fun interface TableChange {
    fun applyTo(tables: MutableMap<String, MutableList<DatabaseField>>)
}

/** The key under which [tables] holds the table that code calls [name]. */
fun Map<String, *>.tableKey(name: String): String = keys.find { TableName(it).matches(name) } ?: name
