package com.selvotec.plugin.eloquent.relations

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.psi.PsiElement
import com.intellij.util.ProcessingContext
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.lexer.PhpTokenTypes
import com.jetbrains.php.lang.psi.elements.MemberReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.GotoHandler
import com.selvotec.plugin.common.getClassNameFromFqn
import com.selvotec.plugin.common.helpers.getPossibleClassFqnFromTyped
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.EloquentRelation
import com.selvotec.plugin.eloquent.eloquentInfo

/**
 * The framework's dynamic "through" relations: `$user->throughPosts()->hasComments()` and
 * `$user->through('posts')->has('comments')` build a has-one/many-through relation out of two
 * has-one/many relations. Completion offers `throughX` on a model and `hasY` after it; go to leads
 * from those names (or the strings) to the relation method.
 */
class EloquentThroughDynamicRelationsCompletionProvider : CompletionProvider<CompletionParameters>(), GotoHandler {
    override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
        // Only a member access with a receiver gets these lookups; anything else adds nothing.
        val receiver = (parameters.position.parent as? MemberReference)?.classReference ?: return
        val through = (receiver as? MethodReference)?.let { throughRelation(it) }
        // After a through call, such as `$user->throughPosts()`, offer `has` plus the relations of
        // the model that relation leads to. Otherwise offer `through` plus the relations of the
        // receiver's model.
        val (prefix, model) = if (through != null) "has" to through.classInfo() else "through" to modelOf(receiver)
        // Only has-one/many relations (morph ones included) can take part in the framework's chain.
        result.addAllElements(model?.relations?.values.orEmpty().filter { it.kind in chainable }.map {
            // The lookup's object is the relation method. The name is capitalised after the
            // prefix: `posts` gives `throughPosts`.
            LookupElementBuilder.create(it.method, prefix + it.name.replaceFirstChar { c -> c.uppercase() })
                .withTypeText(it.relatedModel?.getClassNameFromFqn())
        })
    }

    override fun getGotoDeclarationTargets(sourceElement: PsiElement, offset: Int): Array<PsiElement>? {
        val literal = sourceElement.parent as? StringLiteralExpression
        // Two shapes lead here: a string whose parent's parent is the call, as in
        // `through('posts')`, or the name token of a call like `throughPosts()`.
        val call = (literal?.parent?.parent ?: sourceElement.parent.takeIf { sourceElement.node.elementType == PhpTokenTypes.IDENTIFIER })
            as? MethodReference ?: return null
        // dynamicName tries the regex on the call name before any argument, so comparing the call
        // name with kind tells the string form from the method form.
        val (kind, name) = dynamicName(call) ?: return null
        // A string names the relation only in through()/has(), a method name only in throughX()/hasY().
        if ((literal != null) != (call.name == kind) || literal != null && call.getParameter(0) != literal) return null
        // For `through`, the relation belongs to the receiver's model. For `has`, the receiver
        // must itself be a through call, and the relation belongs to the model that call's
        // relation leads to.
        val owner = if (kind == "through") modelOf(call.classReference) else (call.classReference as? MethodReference)?.let { throughRelation(it) }?.classInfo()
        return owner?.relations?.get(name)?.let { arrayOf(it.method) }
    }

    private companion object {
        val chainable = setOf("hasOne", "hasMany", "morphOne", "morphMany")
        /**
         * matchEntire and the required capital letter keep bare `through`, `has` and names like
         * `hash` out of this form.
         */
        val dynamic = Regex("(through|has)([A-Z]\\w*)")

        /** `throughPosts()` gives (through, posts); `has('comments')` gives (has, comments). */
        fun dynamicName(call: MethodReference): Pair<String, String>? {
            val name = call.name ?: return null
            // `throughPosts` gives ("through", "posts"); only the first letter is lowercased.
            dynamic.matchEntire(name)?.let { return it.groupValues[1] to it.groupValues[2].replaceFirstChar { c -> c.lowercase() } }
            val relation = (call.getParameter(0) as? StringLiteralExpression)?.contents
            // The string form needs a literal first argument and a call named exactly `through` or
            // `has`.
            return if (relation != null && (name == "through" || name == "has")) name to relation else null
        }

        /** The model relation a `through` call names, on the model its receiver holds. */
        fun throughRelation(call: MethodReference): EloquentRelation? =
            dynamicName(call)?.takeIf { it.first == "through" }?.let { modelOf(call.classReference)?.relations?.get(it.second) }

        /**
         * Elements without a PHP type give null, as do classes that don't resolve to a model.
         */
        fun modelOf(element: PsiElement?): EloquentInfo? = (element as? PhpTypedElement)
            ?.getPossibleClassFqnFromTyped(true)?.eloquentInfo(PhpIndex.getInstance(element.project))
    }
}
