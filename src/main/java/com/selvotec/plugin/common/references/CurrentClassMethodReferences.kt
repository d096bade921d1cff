package com.selvotec.plugin.common.references

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceBase
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.psi.method.completions.StringReferences

/** The string names a method of the class around it, as the handlers in a subscriber's `subscribe()`. */
class CurrentClassMethodReferences : StringReferences {
    override fun references(context: CompletionContext, target: CompletionTarget): List<PsiReference> {
        // A string outside any class gets no reference at all, not an unresolved one.
        val phpClass = PsiTreeUtil.getParentOfType(target.element, PhpClass::class.java) ?: return emptyList()
        // Resolved on demand, so the reference follows edits of the class.
        return listOf(object : PsiReferenceBase<PsiElement>(target.element, target.defaultRange) {
            // The class found when the reference was made is kept. A name with no such method
            // resolves to null, and the string shows as unresolved.
            override fun resolve(): PsiElement? = phpClass.findMethodByName(target.contents)
        })
    }
}
