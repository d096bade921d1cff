package com.selvotec.plugin.eloquent.database.source

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.CachedValueProvider
import com.selvotec.plugin.common.psi.PsiElementCache
import com.selvotec.plugin.eloquent.database.SchemaDumpSource
import com.selvotec.plugin.eloquent.database.models.DatabaseField
import com.selvotec.plugin.eloquent.database.models.TableChange

/**
 * Per-element cache of table changes parsed from an SQL schema dump, stored under a fixed key.
 */
private val cache: PsiElementCache<List<TableChange>> =
    PsiElementCache<List<TableChange>>("selvotec.cached.sql_file_tables")

/** Reads a dump through its plain `CREATE TABLE` statements; inserts, views and the rest are skipped. */
class DatabaseSchemaDumpSource : SchemaDumpSource {
    override fun getTableChanges(file: PsiFile): List<TableChange> =
        cache.getCachedValue(file) { CachedValueProvider.Result(parseDump(file), file) }
}

private val createTable =
    Regex("""CREATE\s+(?:TEMPORARY\s+)?TABLE\s+(?:IF\s+NOT\s+EXISTS\s+)?([`"\w.]+)\s*\(""", RegexOption.IGNORE_CASE)

/** A column line starts with its (maybe quoted) name and its type; key and constraint lines don't. */
private val columnDefinition = Regex("""^(?:[`"]([^`"]+)[`"]|(\w+))\s+(\w+)""")
private val notColumns = setOf("PRIMARY", "KEY", "UNIQUE", "INDEX", "CONSTRAINT", "FOREIGN", "FULLTEXT", "SPATIAL", "CHECK")

private fun parseDump(file: PsiFile): List<TableChange> = createTable.findAll(file.text).map { match ->
    val name = match.groupValues[1].filter { it != '`' && it != '"' }
    // A column's element is where its line starts, past the whitespace after the previous comma.
    val fields = definitions(file.text, match.range.last + 1)
        .mapNotNull { (start, text) -> column(text, file.findElementAt(start + text.length - text.trimStart().length)) }
    TableChange { tables -> tables[name] = fields.toMutableList() }
}.toList()

/** The comma-separated definitions (with their offsets) up to the parenthesis that closes the table, commas in `(...)` and quotes kept. */
private fun definitions(sql: String, start: Int): List<Pair<Int, String>> {
    val result = mutableListOf<Pair<Int, String>>()
    var depth = 1
    var quote: Char? = null
    var from = start
    for (i in start until sql.length) {
        val c = sql[i]
        when {
            quote != null -> if (c == quote) quote = null
            c == '\'' || c == '`' || c == '"' -> quote = c
            c == '(' -> depth++
            c == ')' && --depth == 0 -> return result + (from to sql.substring(from, i))
            c == ',' && depth == 1 -> result.add(from to sql.substring(from, i)).also { from = i + 1 }
        }
    }
    return result
}

private fun column(definition: String, element: PsiElement?): DatabaseField? {
    val match = columnDefinition.find(definition.trim()) ?: return null
    val (quoted, bare, type) = match.destructured
    if (quoted.isEmpty() && bare.uppercase() in notColumns) return null
    return DatabaseField(quoted.ifEmpty { bare }, type.lowercase(), element)
}
