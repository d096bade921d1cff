/*
 * Offers and resolves the names of legacy factory states for one model. The model comes from the
 * supplied wrapper factory. The code then scans the top-level files of database/factories for
 * `state` calls whose first argument names that model, and maps each static second argument to its
 * element. Completion and goto each rebuild that map on every call, with nothing cached between
 * them.
 */
package com.selvotec.plugin.eloquent.factory.states

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.DuplicateFinder
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.eloquent.wrappers.EloquentInfoWrapper

/**
 * Legacy factory state names of the model [wrapperFactory] finds: the ones defined with
 * `$factory->state(Model::class, 'name', …)` in database/factories; goto goes to the name there.
 */
class FactoryStateCompletion(
    private val duplicateFinder: DuplicateFinder,
    private val wrapperFactory: (CompletionContext) -> EloquentInfoWrapper?,
) : StringCompletion {
    /**
     * Calls whose name is not a static string are dropped. When two calls give the same name,
     * toMap keeps the last one found, so goto lands on that one.
     */
    private fun states(context: CompletionContext): Map<String, PsiElement> {
        // Matches against the real model's FQN, so the first argument's string is normalized
        // before comparing. A missing wrapper, info or model gives an empty map, so nothing is
        // offered and nothing resolves.
        val model = wrapperFactory(context)?.eloquentInfo()?.realModelClass?.fqn ?: return emptyMap()
        // findFile gives null for subfolders, which mapNotNull drops, so only the folder's top
        // level is read.
        val manager = PsiManager.getInstance(context.project)
        // Legacy definition files lie flat in the folder, as the framework loaded them.
        return context.settings.getProjectFile("database/factories")?.children.orEmpty().mapNotNull { manager.findFile(it) }
            .flatMap { PsiTreeUtil.findChildrenOfType(it, MethodReference::class.java) }
            .filter { it.name == "state" && it.getParameter(0).getStringValue()?.value?.getNormalizedNamespace() == model }
            .mapNotNull { call -> call.getParameter(1)?.let { name -> name.getStaticStringValue()?.let { it to name } } }.toMap()
    }

    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        // Names the duplicate finder reports as already written are left out of the offer.
        val written = duplicateFinder.findDuplicates(target)
        (states(context).keys - written).forEach { set.addElement(SimpleLookupElementFactory.INSTANCE.create(it, target)) }
    }

    /**
     * Null when the typed text matches no state, so no goto target is offered.
     */
    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement>? =
        states(context)[target.contents]?.let { listOf(it) }
}
