package com.selvotec.plugin.request

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.psi.PsiElement
import com.intellij.util.ProcessingContext
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.FieldReference
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.selvotec.plugin.common.GotoHandler
import com.selvotec.plugin.common.helpers.getPossibleClassFqnFromTyped
import com.selvotec.plugin.common.helpers.isExtends
import com.selvotec.plugin.request.fields.FormRequestRules

/**
 * `$request->title`: a FormRequest reads its input as dynamic properties, so after `->` the
 * top-level fields of its rules complete, and such a property goes to its rule keys.
 */
class RequestCompletionProvider : CompletionProvider<CompletionParameters>(), GotoHandler {
    override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
        // Acts only where the caret is on the name of a `->` property access.
        val reference = parameters.position.parent as? FieldReference ?: return
        // Only top-level names are offered, so a rule keyed `author.name` offers `author`.
        fields(reference).keys.forEach { result.addElement(LookupElementBuilder.create(it).withTypeText("request field")) }
    }

    override fun getGotoDeclarationTargets(sourceElement: PsiElement, offset: Int): Array<PsiElement>? {
        val reference = sourceElement.parent as? FieldReference ?: return null
        // `author` leads to every rule key under it, for example both `author` and `author.name`.
        return fields(reference)[reference.name]?.toTypedArray()
    }

    /** Top-level field name to its rule keys (`author` to `author.name`), when the receiver is a FormRequest. */
    private fun fields(reference: FieldReference): Map<String, List<PsiElement>> {
        // The receiver must have a type for its classes to be found.
        val receiver = reference.classReference as? PhpTypedElement ?: return emptyMap()
        val index = PhpIndex.getInstance(reference.project)
        // The receiver may have several possible classes. Each one that is a FormRequest adds its
        // keys.
        return getPossibleClassFqnFromTyped(receiver).orEmpty().flatMap { index.getClassesByFQN(it) }
            .filter { isExtends(it, FormRequestRules.formRequestFqn) }
            .flatMap { FormRequestRules.keys(it) }
            .groupBy({ it.name.substringBefore('.') }, { it.element })
    }
}
