/*
 * Offers the trait's tree relations as names in the listed query calls, and sends such a name to
 * its method on the model. The provider only registers the table. TreeRelationCompletion finds the
 * query's model, checks that the model uses the trait, and keeps the listed names that the model
 * resolves to a method. Both completion and go-to use that same list.
 */
package com.selvotec.plugin.packages.adjacency_list

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.lorlalin.plugin_pack.linkedListOf
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionString
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.completion.providers.BaseStringParameterCompletionProvider
import com.selvotec.plugin.common.helpers.isExtendsOrImplementsOrUse
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.selvotec.plugin.eloquent.completions.defaultEloquentWrapperFactory

/**
 * The tree relations that the adjacency-list package's trait gives a model (`children`,
 * `descendants`, ...), as relation names in the query calls that take one. Its relations return the
 * package's own relation classes, not the framework's relation calls, so the model's info lacks them.
 */
class AdjacencyListCompletionProvider : BaseStringParameterCompletionProvider(table) {
    /**
     * Never disabled here. When the model does not use the trait, the completion itself yields
     * nothing.
     */
    override fun disabled(element: StringLiteralExpression): Boolean = false

    private companion object {
        /**
         * One rule: any of these method names, at the parameter position the condition is given as
         * 1, is paired with the tree-relation completion.
         */
        val table = StringInParameterListCompletion<StringCompletion>(linkedListOf(CompletionPair(
            methodParameterCondition(1, "with", "load", "has", "whereHas", "doesntHave", "whereDoesntHave", "withCount"),
            TreeRelationCompletion,
        )))
    }
}

private object TreeRelationCompletion : StringCompletion {
    /**
     * Checked against the model's parents, interfaces and traits by isExtendsOrImplementsOrUse.
     */
    private const val TRAIT = "\\Staudenmeir\\LaravelAdjacencyList\\Eloquent\\HasRecursiveRelationships"

    /**
     * A name is offered only if findMethodByName finds it on the model. So a listed name the model
     * does not resolve is dropped rather than offered.
     */
    private val relations = linkedListOf(
        "ancestors", "ancestorsAndSelf", "bloodline", "children", "childrenAndSelf", "descendants",
        "descendantsAndSelf", "parent", "parentAndSelf", "rootAncestor", "siblings", "siblingsAndSelf",
    )

    /** The trait's relation methods, when the query's model uses the trait. */
    private fun methods(context: CompletionContext): List<Method> {
        // No Eloquent wrapper for the call, or no model class behind it, gives an empty list.
        val model = defaultEloquentWrapperFactory(context)?.eloquentInfo()?.realModelClass ?: return emptyList()
        if (!model.isExtendsOrImplementsOrUse(setOf(TRAIT))) return emptyList()
        // The order follows the list above.
        return relations.mapNotNull { model.findMethodByName(it) }
    }

    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        // Each name shows `tree` as its type text.
        set.addAllElements(methods(context).map { SimpleLookupElementFactory.INSTANCE.create(CompletionString(it.name, "tree"), target) })
    }

    /**
     * The literal's contents are matched exactly against method names, so a partly typed name goes
     * nowhere.
     */
    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement> =
        methods(context).filter { it.name == target.contents }
}
