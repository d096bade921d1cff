/*
 * Offers container binding names from the keys of the index that LaravelContainerStrings builds,
 * and answers goto by asking the same index for the string literals stored under one key.
 */
package com.selvotec.plugin.facades.completion

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.helpers.getAllStringIndexKeys
import com.selvotec.plugin.common.helpers.getStringIndexElements
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.facades.LaravelContainerStrings

/** The names bound in the container, from the index; goto goes to the literals that bind the name. */
object ContainerStringsCompletion : StringCompletion {
    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        // Every key is added unfiltered; the result set narrows them to what has been typed.
        getAllStringIndexKeys(context.project, LaravelContainerStrings.INDEX_KEY).forEach {
            set.addElement(LookupElementBuilder.create(it))
        }
    }

    /**
     * The typed contents are used whole as the key, so a partly typed name finds no binding
     * literal.
     */
    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement> =
        getStringIndexElements(context.project, LaravelContainerStrings.INDEX_KEY, target.contents, StringLiteralExpression::class.java)
}
