/*
 * Maps Eloquent models to policy classes by naming convention and reads policy methods from a
 * string index keyed by policy class name. modelPossiblePolicies builds each model's candidate
 * policy names from the model's namespace, the app namespace and every module namespace. Lookups
 * take the first candidate that has index data. Index values are lists of "method|flag" strings,
 * which are either split into PolicyMethod entries or cut down to method names.
 */
package com.selvotec.plugin.authorization.policies.discovery

import com.intellij.util.indexing.ID
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.authorization.policies.PoliciesProvider
import com.selvotec.plugin.authorization.policies.PolicyMethod
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.classNames.toFqn
import com.selvotec.plugin.common.helpers.getAllStringIndexKeys
import com.selvotec.plugin.common.helpers.getAllStringIndexValues
import com.selvotec.plugin.common.helpers.getStringIndexKeyFiles
import com.selvotec.plugin.common.helpers.getAllEloquentModelFqn
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.strings.getAllBefore

class AutoDiscoveryPolicies(private val settings: LaravelIdeaSettings) : PoliciesProvider {

    companion object {
        val INDEX_KEY: ID<String, Set<String>> = ID.create("selvotec.policies")
    }

    override val allModelFqn: Set<Fqn>
        get() {
            // The index keys are read once into a set, so each model's candidates are checked by
            // set lookup instead of querying the index again.
            val policies = getAllStringIndexKeys(settings.project, INDEX_KEY).toSet()

            return settings.phpIndex
                .getAllEloquentModelFqn()
                .filter { it.modelPossiblePolicies().any { policy -> policy in policies } }
                .toSet()
        }

    override fun getPolicyFqn(modelFqn: Fqn, phpClass: PhpClass): Fqn? {
        return modelFqn
            .modelPossiblePolicies()
            .firstOrNull { !getStringIndexKeyFiles(settings.project, INDEX_KEY, it).isEmpty() }
            ?.toFqn()
    }

    override fun getModelFqn(policyFqn: String): String? {
        return settings.phpIndex
            .getAllEloquentModelFqn()
            .firstOrNull { it.modelPossiblePolicies().any { it == policyFqn } }
            ?.value
    }

    override val allMethods: Set<String>
        get() {
            return getAllStringIndexKeys(settings.project, INDEX_KEY).flatMap {
                getAllStringIndexValues(settings.project, INDEX_KEY, it).flatten()
            }.map {
                // Only the method name is kept, and names shared by several policies collapse into
                // one entry.
                it.getAllBefore('|')
            }.toSet()
        }

    override fun getMethodsForModel(modelFqn: String): List<PolicyMethod>? {
        val (policyFqn, values) = getPolicyMethods(modelFqn) ?: return null

        // Index values have the form "method|flag"
        return values
            .map { it.split('|') }
            .filter { it.size == 2 }
            .map { PolicyMethod(policyFqn, it[0], it[1] != "1") }
            .distinct()
    }

    private fun getPolicyMethods(modelFqn: String): Pair<String, List<String>>? {
        // The first candidate with non-empty index values is paired with its flattened values;
        // null means no candidate is indexed.
        return modelFqn.toFqn().modelPossiblePolicies()
            .firstNotNullOfOrNull { policyFqn ->
                getAllStringIndexValues(settings.project, INDEX_KEY, policyFqn)
                    .takeIf { it.isNotEmpty() }
                    ?.flatten()
                    ?.let { policyFqn to it }
            }
    }

    // Candidate policy class names for this model, in lookup order
    private fun Fqn.modelPossiblePolicies(): Sequence<String> {
        // This runs on every call; each module namespace contributes a Policies and a
        // Models\Policies candidate.
        val possibleNamespaces = settings.moduleSystem
            .modules
            .flatMap { module ->
                settings.moduleSystem.getModuleNamespaces(module).flatMap {
                    val namespace = it.getNormalizedNamespace()
                    listOf(
                        "$namespace\\Policies\\${className}Policy",
                        "$namespace\\Models\\Policies\\${className}Policy",
                    )
                }
            }

        // For a model class Post, the first candidate is the model's namespace plus
        // "\Policies\PostPolicy".
        return sequenceOf(
            namespace + "\\Policies\\${className}Policy",

            "${settings.appNamespaceFqn}\\Policies\\${className}Policy",
            "${settings.appNamespaceFqn}\\Models\\Policies\\${className}Policy",
        ) + possibleNamespaces
    }
}
