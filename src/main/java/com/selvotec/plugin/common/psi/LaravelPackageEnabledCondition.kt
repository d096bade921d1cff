package com.selvotec.plugin.common.psi

import com.intellij.patterns.PatternCondition
import com.intellij.psi.PsiElement
import com.intellij.util.ProcessingContext
import com.selvotec.plugin.packages.BasePackageSupport

/** Holds only while the element's project requires the package that [packageClass] supports. */
class LaravelPackageEnabledCondition(private val packageClass: Class<out BasePackageSupport>) :
    PatternCondition<PsiElement>("laravelPackageEnabled") {
    /**
     * A project without the service gives null and counts as disabled, as does enabled() returning
     * false.
     */
    override fun accepts(t: PsiElement, context: ProcessingContext?): Boolean =
        t.project.getService(packageClass)?.enabled() == true
}
