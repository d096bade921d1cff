/*
 * Offers completion and go-to targets for scope names given as strings to query calls. Two
 * conditions pick the first argument of `scopes` or of `withoutGlobalScope(s)`, and each is paired
 * with a ScopeNames that lists local or global scopes. The same pairs serve a bare string and the
 * values of an array argument. ScopeNames finds the model through the default wrapper factory on
 * every call, so completion and navigation each rebuild the same map and nothing is kept between
 * calls.
 */
package com.selvotec.plugin.eloquent.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.lorlalin.plugin_pack.linkedListOf
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.selvotec.plugin.eloquent.EloquentInfo

/** Scope names given as strings: local scopes in `scopes([...])`, global ones in `withoutGlobalScope('…')`. */
object EloquentScopeMethodCompletions {
    /**
     * Local scopes are named by the first argument of `scopes`.
     */
    private val local = methodParameterCondition(1, "scopes")
    private val global = methodParameterCondition(1, "withoutGlobalScope", "withoutGlobalScopes")

    /**
     * Both lists hold the same pairs, so `withoutGlobalScope('name')` and
     * `withoutGlobalScopes(['name'])` complete alike.
     */
    val completion = StringInParameterListCompletion<StringCompletion>(
        stringCompletions = linkedListOf(CompletionPair(local, ScopeNames(false)), CompletionPair(global, ScopeNames(true))),
        arrayValueCompletions = linkedListOf(CompletionPair(local, ScopeNames(false)), CompletionPair(global, ScopeNames(true))),
    )

    /** The query's model's scopes, each with its declaration: the scope method, or the name given to `addGlobalScope`. */
    private class ScopeNames(private val global: Boolean) : StringCompletion {
        // Maps each scope name to its declaration; no model found gives an empty map, so nothing
        // completes or resolves.
        private fun scopes(context: CompletionContext): Map<String, PsiElement> {
            val info = defaultEloquentWrapperFactory(context)?.eloquentInfo() ?: return emptyMap()
            // A local name such as `published` first looks for `scopePublished` (the first letter
            // upper-cased), then for a method named `published` itself.
            return if (global) globalScopes(info) else info.scopes.associateWith { name ->
                info.realModelClass.findMethodByName("scope" + name.replaceFirstChar { it.uppercase() }) ?: info.realModelClass.findMethodByName(name)
            }
        }

        // Global scopes are the string first arguments of any `addGlobalScope` call inside the
        // model class, each mapped to that string so go-to lands on it; non-string arguments are
        // skipped, and for a repeated name toMap keeps the last.
        private fun globalScopes(info: EloquentInfo): Map<String, PsiElement> =
            PsiTreeUtil.findChildrenOfType(info.realModelClass, MethodReference::class.java).filter { it.name == "addGlobalScope" }
                .mapNotNull { call -> call.getParameter(0)?.let { name -> name.getStaticStringValue()?.let { it to name } } }.toMap()

        // Items carry no extra tail, only the plain name.
        override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) =
            scopes(context).keys.forEach { set.addElement(SimpleLookupElementFactory.INSTANCE.create(it, target)) }

        // An unknown name gives null, meaning no target.
        override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement>? =
            scopes(context)[target.contents]?.let { listOf(it) }
    }
}
