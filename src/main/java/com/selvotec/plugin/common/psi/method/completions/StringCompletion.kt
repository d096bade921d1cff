package com.selvotec.plugin.common.psi.method.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.psi.method.conditions.MethodCondition

/** Completes a string at a call site and names the elements the string navigates to. */
interface StringCompletion {
    /**
     * Adds its items straight to the result set.
     */
    fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet)
    /**
     * Null by default, for a rule that only completes; getGoToTargets then adds nothing for it.
     */
    fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement>? = null
}

/** The references of a string at a call site. */
interface StringReferences {
    /**
     * An empty list when the rule has no reference to give.
     */
    fun references(context: CompletionContext, target: CompletionTarget): List<PsiReference>
}

/** A rule: where [condition] accepts the call, [completion] serves the string. */
data class CompletionPair<T>(val condition: MethodCondition, val completion: T)
