/*
 * Turns a string argument, such as the method name passed to call, into one
 * LivewireComponentMethodNameReference tied to the enclosing method call.
 */
package com.selvotec.plugin.blade.livewire.completion

import com.intellij.psi.PsiReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.psi.method.completions.StringReferences

class LivewireComponentMethodNameReferences : StringReferences {
    override fun references(context: CompletionContext, target: CompletionTarget): List<PsiReference> {
        // Without an enclosing method call there is nothing to resolve against, so no reference is
        // offered.
        val methodReference: MethodReference = context.getMethodReference() ?: return emptyList()
        return listOf(
                LivewireComponentMethodNameReference(target, methodReference)
        )
    }
}
