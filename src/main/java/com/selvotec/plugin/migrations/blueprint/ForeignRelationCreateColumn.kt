/*
 * Suggests foreign key column names for the Blueprint methods foreignId, foreignUlid and
 * foreignUuid. For every project table it forms the singular table name plus a suffix chosen by
 * the called method. It leaves out names that already exist as fields in the table being created
 * or altered, which it finds from the enclosing table()/create() call. The companion object
 * registers this completion for argument position 1 of those three static Blueprint calls.
 */
package com.selvotec.plugin.migrations.blueprint

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionString
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAll
import com.selvotec.plugin.common.psi.method.conditions.StaticClassNameCondition
import com.selvotec.plugin.eloquent.database.completions.DatabaseCompletions
import com.selvotec.plugin.eloquent.database.models.DatabaseTable
import com.selvotec.plugin.eloquent.database.models.DatabaseTables
import com.lorlalin.plugin_pack.linkedListOf
import com.lorlalin.plugin_pack.strings.singularize

class ForeignRelationCreateColumn(private val lookupFactory: SimpleLookupElementFactory = SimpleLookupElementFactory.INSTANCE) : StringCompletion {
    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        val tables = DatabaseCompletions.getProjectTables(context.settings)
        // Stops with no suggestions when there is no reference element; the tables have already
        // been loaded at this point.
        val referenceElement = context.referenceElement ?: return
        val selfTable = getCurrentTable(referenceElement, tables)
        val expectedSuffix = getExpectedSuffix(context.getMethodReference())

        // Example: table "users" with foreignUuid becomes "users" → singularize → "user" →
        // "user_uuid". If the current table already has a field "user_uuid", the filter drops it.
        // distinctBy keeps only the first table for each generated name. When selfTable is null,
        // nothing is filtered out.
        set.addAllElements(tables.allTables
            .map { it to "${it.name.withoutSchema().toString().singularize()}_$expectedSuffix" }
            .filter { selfTable?.getFieldByName(it.second) == null }
            .distinctBy { it.second }
            .map { lookupFactory.create(CompletionString(it.second, it.first.name.withoutSchema().toString()), target) }
        )
    }

    /**
     * findFirstParent also tests the owner itself and then walks upward to the nearest "table" or
     * "create" call. Its first argument must have a static string value that names a known table;
     * otherwise the result is null.
     */
    private fun getCurrentTable(owner: PsiElement, tables: DatabaseTables): DatabaseTable? =
        PsiTreeUtil
            .findFirstParent(owner) {
                (it is MethodReference && it.name in arrayOf("table", "create"))
            }
            ?.let { (it as? MethodReference)?.getParameter(0).getStaticStringValue() }
            ?.let { tables.findTable(it) }

    /**
     * A null method or any other name falls back to "id", which covers foreignId.
     */
    private fun getExpectedSuffix(method: MethodReference?): String = when (method?.name) {
        "foreignUlid" -> "ulid"
        "foreignUuid" -> "uuid"
        else -> "id"
    }

    /**
     * Adds nothing to the inherited navigation targets.
     */
    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement>? {
        return super.getGotoTargets(context, target)
    }

    companion object {
        /**
         * conditionAll needs both the method name at argument position 1 and the static class name
         * "Blueprint"; one shared ForeignRelationCreateColumn instance serves every match.
         */
        val completion: StringInParameterListCompletion<ForeignRelationCreateColumn> = StringInParameterListCompletion(
            linkedListOf(
                CompletionPair(
                    conditionAll(
                        methodParameterCondition(1, setOf("foreignId", "foreignUlid", "foreignUuid")),
                        StaticClassNameCondition("Blueprint")
                    ),
                    ForeignRelationCreateColumn()
                )
            )
        )
    }
}
