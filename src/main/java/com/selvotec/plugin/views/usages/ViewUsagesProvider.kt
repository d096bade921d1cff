package com.selvotec.plugin.views.usages

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

/** Finds the view names that code uses. */
interface ViewUsagesProvider {
    /**
     * The view names used in [file].
     */
    fun getViewUsages(file: PsiFile): List<String>

    /**
     * The view names used anywhere in [project].
     */
    fun getAllUsedViews(project: Project): Collection<String>
}
