// Stand-in for the IntelliJ Platform's gutter-icon builder: collects targets and titles into a
// navigating line marker.
package com.intellij.codeInsight.navigation

import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo
import com.intellij.openapi.util.NotNullLazyValue
import com.intellij.psi.PsiElement
import javax.swing.Icon

class NavigationGutterIconBuilder<T : PsiElement> private constructor(private val icon: Icon) {
    companion object {
        @JvmStatic
        fun create(icon: Icon): NavigationGutterIconBuilder<PsiElement> = NavigationGutterIconBuilder(icon)
    }

    private var targets: () -> Collection<T> = { emptyList() }
    private var tooltipTitle: String? = null
    private var tooltipText: String? = null

    fun setTargets(targets: NotNullLazyValue<out Collection<T>>) = apply { this.targets = { targets.get() } }
    fun setTargets(targets: Collection<T>) = apply { this.targets = { targets } }
    /** The launcher lists the targets instead of a popup, so the title goes unused. */
    fun setPopupTitle(title: String) = this
    fun setTooltipTitle(title: String) = apply { tooltipTitle = title }
    fun setTooltipText(text: String) = apply { tooltipText = text }

    fun createLineMarkerInfo(element: PsiElement): RelatedItemLineMarkerInfo<PsiElement> =
        RelatedItemLineMarkerInfo(element, icon, tooltipText ?: tooltipTitle, targets)
}
