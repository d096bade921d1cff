/*
 * Offers and resolves middleware names inside the array that a controller's `middleware()` method
 * returns. Completion and goto both pass their element through `returnedMiddleware`, which accepts
 * only a string literal that is a value of an array returned directly by a method named
 * `middleware`. Any other position ends the work with no result. An accepted literal is handed to
 * the shared `MiddlewareCompletion`, with an `EmptyCompletionContext` around it, so the names come
 * from its kernel and bootstrap declarations.
 */
package com.selvotec.plugin.routing

import com.selvotec.plugin.common.helpers.arrayValues
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.PhpReturn
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.GotoHandler
import com.selvotec.plugin.common.completion.contexts.EmptyCompletionContext
import com.selvotec.plugin.common.completion.targets.PhpStringLiteralTarget
import com.selvotec.plugin.routing.completions.MiddlewareCompletion

/**
 * Middleware names in the list a controller's static `middleware()` returns (the framework's
 * `HasMiddleware`), which is no call argument, so the routing tables do not reach it.
 */
class RoutingMiddlewareCompletionProvider : CompletionProvider<CompletionParameters>(), GotoHandler {
    override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
        // `originalPosition` is the leaf token in the file as written, so its parent is the
        // literal when the caret sits inside a string.
        val literal = returnedMiddleware(parameters.originalPosition?.parent) ?: return
        // The shared instance leaves out names already listed in the same array.
        MiddlewareCompletion.INSTANCE_FOR_ARRAYS.complete(EmptyCompletionContext(literal), PhpStringLiteralTarget(literal), result)
    }

    override fun getGotoDeclarationTargets(sourceElement: PsiElement, offset: Int): Array<PsiElement>? {
        // Goto also receives a leaf token, so its parent is tested as in completion. Null tells
        // the platform that this handler has no target here.
        val literal = returnedMiddleware(sourceElement.parent) ?: return null
        return MiddlewareCompletion.INSTANCE.getGotoTargets(EmptyCompletionContext(literal), PhpStringLiteralTarget(literal))?.toTypedArray()
    }

    /** [element] when it is a string value of the array that a `middleware()` method returns. */
    private fun returnedMiddleware(element: PsiElement?): StringLiteralExpression? {
        val literal = element as? StringLiteralExpression ?: return null
        // The grandparent step skips the element that wraps each array item. A literal nested
        // deeper, such as inside a call argument, fails here.
        val array = literal.parent?.parent as? ArrayCreationExpression ?: return null
        // Membership in `arrayValues()` keeps only plain list items. The array must be the
        // returned expression itself, so an array first assigned to a variable and then returned
        // is not accepted.
        if (literal !in array.arrayValues() || array.parent !is PhpReturn) return null
        // Only the nearest enclosing method's name is compared, so any method called `middleware`
        // qualifies, whatever its class.
        return literal.takeIf { PsiTreeUtil.getParentOfType(array, Method::class.java)?.name == "middleware" }
    }
}
