package com.selvotec.plugin.helperCodeGeneration

import com.jetbrains.php.config.library.PhpIncludePathManager
import com.lorlalin.plugin_pack.strings.toListByDelimiter
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.helpers.isNotInVendor
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.eloquent.database.completions.DatabaseCompletions
import com.selvotec.plugin.eloquent.eloquentInfo
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import java.io.File

/**
 * Writes the helper code into the helper directory: declarations the IDE reads and the application
 * never loads. A model gets a PHPDoc block with its columns, which it only has at run time.
 */
class HelperCodeGenerator(private val settings: LaravelIdeaSettings) {
    companion object {
        // HelperCodeReferenceResolver knows the helper files by these name prefixes.
        const val MODELS_FILE = "_ide_helper_models.php"
        /**
         * The facades file exists only while aliases are turned on.
         */
        const val FACADES_FILE = "_ide_helper_facades.php"
        private const val DEFAULT_DATE_CLASS = "\\Illuminate\\Support\\Carbon"
        /**
         * Matched against the whole lowercased type, cut at `(`: `bigint`, `unsignedbiginteger`,
         * `foreignid` and `bigincrements` are ints, while `point` is not.
         */
        private val intType = Regex("id|foreignid|(unsigned)?(tiny|small|medium|big)?int(eger)?|\\w*increments")
    }

    private val helperCode = settings.helperCode

    fun generate() {
        val personal = settings.personalSettings().helperCode
        // The folder comes from the per-user settings, is relative to the project base and is made
        // when missing.
        val directory = File(settings.project.baseDir.path, personal.directory).apply { mkdirs() }
        // Rewritten on every run, so removed models and columns drop out.
        File(directory, MODELS_FILE).writeText("<?php\n\n" + models())
        val facades = File(directory, FACADES_FILE)
        // Turning aliases off deletes the old file, so stale aliases do not stay declared.
        if (helperCode.addFacadeAliases) facades.writeText("<?php\n\n" + facadeAliases()) else facades.delete()
        // `*` ignores every file in the helper folder, this .gitignore included.
        if (helperCode.addIgnoreFile) File(directory, ".gitignore").writeText("*\n")
        if (personal.addDirectoryToPhpIncludePath) PhpIncludePathManager.getInstance(settings.project).run {
            // A path already on the include path is not added again.
            if (directory.path !in includePath) includePath = includePath + directory.path
        }
    }

    /** One `namespace X { }` part per namespace, since a file may hold several namespaces only in that form. */
    private fun models(): String {
        // A prefix is tried only when the bare table name is missing, and prefixes are tried in
        // the listed order.
        val prefixes = helperCode.tablePrefixes.toListByDelimiter()
        val tables = DatabaseCompletions.getProjectTables(settings)
        // The connection puts a prefix before the model's table name: `comments` is `blog_comments` in the schema.
        fun columns(info: EloquentInfo) = (tables.findTable(info.tableName) ?: prefixes.firstNotNullOfOrNull { tables.findTable(it + info.tableName) })
            ?.fields.orEmpty()
        // Abstract models and models in vendor get no block.
        val models = settings.phpIndex.getAllSubclasses(EloquentSpecificClasses.eloquentModelClass)
            .filter { !it.isAbstract && isNotInVendor(it, settings) }.mapNotNull { it.eloquentInfo() }
        // Namespaces are sorted, and models are sorted by name within each, so the output does not
        // depend on index order. A model whose table is not found still gets a class with an empty
        // doc block.
        return models.groupBy { it.realModelClass.namespaceName.trim('\\') }.toSortedMap().entries.joinToString("") { (namespace, infos) ->
            "namespace $namespace {\n" + infos.sortedBy { it.realModelClass.name }.joinToString("") { info ->
                val properties = columns(info).joinToString("") { "     * @property ${phpType(it.type)} \$${it.name}\n" }
                "    /**\n$properties     */\n    class ${info.realModelClass.name} {}\n"
            } + "}\n\n"
        }
    }

    /** The framework's global aliases (`\Cache`) as classes extending their facades. */
    private fun facadeAliases(): String = "namespace {\n" + settings.facades.aliases.toSortedMap().entries.joinToString("") { (alias, facade) ->
        "    class ${alias.trimStart('\\')} extends $facade {}\n"
    } + "}\n"

    /** The PHP type of a column type: a Blueprint method (`foreignId`) or an SQL type (`bigint`, `decimal(8,2)`). */
    private fun phpType(columnType: String): String {
        // `decimal(8,2)` becomes `decimal`, and `unsigned integer` becomes `unsigned integer`,
        // which no branch but the fallback matches.
        val type = columnType.lowercase().substringBefore('(')
        return when {
            type.startsWith("date") || type.startsWith("timestamp") ->
                helperCode.dateClass.takeIf { helperCode.useProvidedDateClass && it.isNotBlank() }?.getNormalizedNamespace() ?: DEFAULT_DATE_CLASS
            // endsWith also catches `unsigneddecimal`.
            type.endsWith("decimal") || type == "numeric" -> if (helperCode.decimalAsString) "string" else "string|float"
            type.startsWith("bool") -> "bool"
            // `double precision` starts with `double`, so it is a float too.
            type == "float" || type == "real" || type.startsWith("double") -> "float"
            intType.matches(type) -> "int"
            else -> "string"
        }
    }
}
