// Stand-in for the IntelliJ Platform's gutter line markers: providers, marker infos.
package com.intellij.codeInsight.daemon

import com.intellij.psi.PsiElement
import javax.swing.Icon

interface LineMarkerProvider {
    fun collectSlowLineMarkers(elements: List<PsiElement>, result: MutableCollection<in LineMarkerInfo<*>>)
}

open class LineMarkerInfo<T : PsiElement>(val element: T, val icon: Icon, val lineMarkerTooltip: String?)

/** A marker whose gutter icon navigates to [targets]. */
class RelatedItemLineMarkerInfo<T : PsiElement>(
    element: T,
    icon: Icon,
    tooltip: String?,
    private val targetsValue: () -> Collection<PsiElement>,
) : LineMarkerInfo<T>(element, icon, tooltip) {
    val targets: Collection<PsiElement> get() = targetsValue()
}

abstract class RelatedItemLineMarkerProvider : LineMarkerProvider {
    override fun collectSlowLineMarkers(elements: List<PsiElement>, result: MutableCollection<in LineMarkerInfo<*>>) {
        for (element in elements) collectNavigationMarkers(element, result)
    }

    protected open fun collectNavigationMarkers(
        element: PsiElement,
        result: MutableCollection<in RelatedItemLineMarkerInfo<*>>
    ) {
    }
}
