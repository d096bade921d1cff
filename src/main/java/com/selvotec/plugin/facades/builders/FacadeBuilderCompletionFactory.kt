/*
 * Completes config-derived names for the first argument of build on the Storage, Mail, DB and
 * Cache facades. Each facade maps to a config prefix, and complete offers the child names under
 * that prefix, minus names the duplicate finder reports for the target. The companion builds one
 * pair list for array keys and one for array values, which differ only in lookup factory. It wraps
 * both in a provider that is disabled when the framework version does not support facade builders.
 */
package com.selvotec.plugin.facades.builders

import com.intellij.codeInsight.completion.CompletionResultSet
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.completion.providers.BaseStringParameterCompletionProvider
import com.selvotec.plugin.common.duplicates.ArrayKeysDuplicateFinder
import com.selvotec.plugin.common.duplicates.DuplicateFinder
import com.selvotec.plugin.common.lookups.ArrayKeyLookupElementFactory
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.conditions.FacadeNameCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAll
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

/**
 * prefix is the dotted config path whose children are offered. duplicateFinder supplies the names
 * to leave out, and lookupFactory shapes each offered name.
 */
class FacadeBuilderCompletionFactory(
    private val prefix: String,
    private val lookupFactory: StringLiteralLookupElementFactory,
    private val duplicateFinder: DuplicateFinder = ArrayKeysDuplicateFinder.INSTANCE
) : StringCompletion {
    companion object {
        fun getCompletionProvider(): BaseStringParameterCompletionProvider {
                val simplePairs = getCompletionPairs(SimpleLookupElementFactory.INSTANCE)
                val arrayPairs = getCompletionPairs(ArrayKeyLookupElementFactory.INSTANCE)
                val completions = StringInParameterListCompletion(
                    arrayKeyCompletions = arrayPairs, arrayValueCompletions = simplePairs
                )
                return object : BaseStringParameterCompletionProvider(completions) {
                    override fun disabled(element: StringLiteralExpression): Boolean {
                        return !LaravelIdeaSettings.getInstance(element.project).frameworkVersion.supportsFacadeBuilders()
                    }
                }
            }

        private fun getCompletionPairs(lookupFactory: StringLiteralLookupElementFactory):
                List<CompletionPair<FacadeBuilderCompletionFactory>> {
            val pairs = listOf(
                "Storage" to "filesystems.disks",
                "Mail" to "mail.mailers",
                "DB" to "database.connections",
                "Cache" to "cache.stores"
            )
            // For example, build on the Storage facade gets the children of filesystems.disks.
            // Every pair shares the same build-parameter condition and differs only by facade name
            // and prefix.
            return pairs.map { (service, prefix) ->
                CompletionPair(
                    conditionAll(
                        methodParameterCondition(1, "build"),
                        FacadeNameCondition(service)
                    ),
                    FacadeBuilderCompletionFactory(prefix, lookupFactory)
                )
            }
        }
    }

    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        val duplicates = duplicateFinder.findDuplicates(target)
        // minus drops every occurrence of a reported duplicate, and distinct then collapses
        // repeats. For example, mysql arrives from both connections.mysql.driver and
        // connections.mysql.host but is offered once.
        val result = context.settings.config.getAllConfigRootKeysRecursive(prefix)
            .filter {
                // A key without a dot has no child segment. Without this filter, drop(1) would
                // leave an empty list and first() would throw.
                it.contains('.')
            }
            .map {
                // Keeps the first segment after the root. The keys start at the prefix's last
                // segment, so "connections.mysql.driver" gives "mysql".
                it.split(".").drop(1).first()
            }
            .minus(duplicates)
            .distinct()
            .map {
                lookupFactory.create(it, target)
            }
        set.addAllElements(result)
    }
}
