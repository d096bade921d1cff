package com.selvotec.plugin.views.usages

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

object ViewUsages {
    // The extension points' view-usage providers replace this list when they join.
    private val providers: List<ViewUsagesProvider> = listOf(PhpViewUsagesProvider())

    fun getAllViewUsagesInFile(file: PsiFile): List<String> = providers.flatMap { it.getViewUsages(file) }.distinct()

    fun getAllUsedViews(project: Project): Collection<String> = providers.flatMap { it.getAllUsedViews(project) }.toSet()
}
