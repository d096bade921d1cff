/*
 * Completes rate limiter names from the custom-methods string index. Its keys carry the
 * RateLimiterForCustomMethod prefix, and that same method object resolves a name back to its
 * definitions.
 */
package com.selvotec.plugin.misc

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.customMethods.CustomMethods
import com.selvotec.plugin.common.customMethods.RateLimiterForCustomMethod
import com.selvotec.plugin.common.helpers.getAllStringIndexKeys
import com.selvotec.plugin.common.psi.method.completions.StringCompletion

/** Rate limiter names defined with `RateLimiter::for()`; goto goes to the definition. */
class RateLimiterNameCompletion : StringCompletion {
    /**
     * One instance serves both steps: its prefix filters the index keys, and it supplies the goto
     * elements.
     */
    private val method = RateLimiterForCustomMethod()

    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        // Keys without the prefix belong to other custom methods and are skipped. The prefix is
        // stripped, so a key made of the prefix followed by "api" is offered as "api".
        getAllStringIndexKeys(context.project, CustomMethods.INDEX_KEY)
            .filter { it.startsWith(method.prefix) }
            .forEach { set.addElement(LookupElementBuilder.create(it.removePrefix(method.prefix))) }
    }

    /**
     * The string's contents are passed unchanged as the limiter name.
     */
    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement> =
        method.getElements(context.project, target.contents)
}
