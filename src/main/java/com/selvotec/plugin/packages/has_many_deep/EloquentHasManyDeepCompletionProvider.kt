/*
 * Completes and resolves relation names inside the array pairs passed to the package's two
 * constraint-taking calls. The provider only registers the table. PairRelationCompletion finds the
 * array that encloses the string and reads the type of its first element. For completion it lists
 * that model's relations. For go-to it turns a matching name into the relation's method.
 */
package com.selvotec.plugin.packages.has_many_deep

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.lorlalin.plugin_pack.linkedListOf
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionString
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.completion.providers.BaseStringParameterCompletionProvider
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.conditions.MethodNameCondition
import com.selvotec.plugin.eloquent.EloquentRelation
import com.selvotec.plugin.eloquent.wrappers.EloquentMethodClassWrapper
import com.selvotec.plugin.common.helpers.arrayValues

/**
 * Relation names in the `[$model, 'relation']` pairs of the has-many-deep package's calls, as in
 * `hasManyDeepFromRelationsWithConstraints([$this, 'posts'], [new Post(), 'comments'])`: the
 * relations of the pair's model.
 */
class EloquentHasManyDeepCompletionProvider : BaseStringParameterCompletionProvider(table) {
    /**
     * Never disabled here. Outside a pair with a typed model, the completion itself yields
     * nothing.
     */
    override fun disabled(element: StringLiteralExpression): Boolean = false

    private companion object {
        /**
         * Only arrayValueCompletions is given, so this table matches strings that sit as values in
         * these calls' arrays.
         */
        val table = StringInParameterListCompletion<StringCompletion>(
            arrayValueCompletions = linkedListOf(CompletionPair(
                MethodNameCondition("hasManyDeepFromRelationsWithConstraints", "hasOneDeepFromRelationsWithConstraints"),
                PairRelationCompletion,
            )),
        )
    }
}

/**
 * The pair is resolved again for each completion and go-to request; nothing is cached.
 */
private object PairRelationCompletion : StringCompletion {
    /** The model is the pair's first element: `$this`, `new Post()` or any expression typed with a model. */
    private fun relations(target: CompletionTarget): Collection<EloquentRelation> {
        // The nearest enclosing array is taken as the pair. A string that is not in an array gives
        // nothing.
        val pair = PsiTreeUtil.getParentOfType(target.element, ArrayCreationExpression::class.java) ?: return emptyList()
        // A first element that is not a typed PHP element, or an empty array, leaves first null.
        val first = pair.arrayValues().firstOrNull() as? PhpTypedElement
        // When the string is itself the first element, as in `['posts', $x]`, there is no model to
        // read.
        if (first == null || first == target.element) return emptyList()
        // A first element whose type gives no model info yields no relations.
        return EloquentMethodClassWrapper.getInfoFromTyped(first)?.relations?.values.orEmpty()
    }

    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        // The relation's kind is shown as the type text.
        set.addAllElements(relations(target).map { SimpleLookupElementFactory.INSTANCE.create(CompletionString(it.name, it.kind), target) })
    }

    /**
     * An exact name match gives that relation's declaring method.
     */
    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement> =
        relations(target).filter { it.name == target.contents }.map { it.method }
}
