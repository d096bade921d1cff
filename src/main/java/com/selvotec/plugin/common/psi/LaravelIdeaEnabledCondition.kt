package com.selvotec.plugin.common.psi

import com.intellij.patterns.PatternCondition
import com.intellij.patterns.PlatformPatterns
import com.intellij.patterns.PsiElementPattern
import com.intellij.psi.PsiElement
import com.intellij.util.ProcessingContext
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

/** Holds only while the plug-in is enabled for the element's project. */
object LaravelIdeaEnabledCondition : PatternCondition<PsiElement>("laravelIdeaEnabled") {
    /**
     * Read on every match, so turning the plug-in off takes effect without registering providers
     * again.
     */
    override fun accepts(t: PsiElement, context: ProcessingContext?): Boolean =
        !LaravelIdeaSettings.getInstance(t.project).disabled()

    /** Any element, while the plug-in is enabled. */
    fun baseCondition(): PsiElementPattern.Capture<PsiElement> = PlatformPatterns.psiElement().with(this)

    /** An element of [type], while the plug-in is enabled. */
    fun <T : PsiElement> baseCondition(type: Class<T>): PsiElementPattern.Capture<T> = PlatformPatterns.psiElement(type).with(this)
}
