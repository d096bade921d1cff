/*
 * Supplies PSI references for PHP string literals by delegating to
 * StringInParameterListCompletion.getReferences with the configured completion. The shared empty
 * array is returned when the element is not a string literal or the subclass's disabled check
 * returns true.
 */
package com.selvotec.plugin.common.completion.providers

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.util.ProcessingContext
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.completions.StringReferences

abstract class BaseStringParameterReferenceProvider(private val completion: StringInParameterListCompletion<out StringReferences?>) : PsiReferenceProvider() {

    override fun getReferencesByElement(psiElement: PsiElement, context: ProcessingContext): Array<PsiReference> {
        if (psiElement !is StringLiteralExpression) {
            return PsiReference.EMPTY_ARRAY
        }

        if (this.disabled(psiElement)) {
            return PsiReference.EMPTY_ARRAY
        }

        return StringInParameterListCompletion.getReferences(
            this.completion,
            psiElement
        )
    }

    /**
     * Subclass hook; returning true suppresses all references for that literal.
     */
    protected abstract fun disabled(element: StringLiteralExpression): Boolean
}
