/*
 * Merges the results of every registered ViewUsagesProvider, either for one file or for the whole
 * project.
 */
package com.selvotec.plugin.views.usages

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.selvotec.plugin.extension.extensionPoints.ExtensionPoints

object ViewUsages {
    /**
     * A getter, so the extension point is read again on each call.
     */
    private val providers get() = ExtensionPoints.instance.getViewUsagesProviders()

    /**
     * distinct keeps each name's first occurrence, in provider order.
     */
    fun getAllViewUsagesInFile(file: PsiFile): List<String> = providers.flatMap { it.getViewUsages(file) }.distinct()

    fun getAllUsedViews(project: Project): Collection<String> = providers.flatMap { it.getAllUsedViews(project) }.toSet()
}
