/*
 * Resolves view names to project files, and file paths back to view names, by merging view roots
 * from default settings, dynamic configuration, a subclass and package folders. The merged
 * ProjectViewInfo is built on first use and cached, and only calculateProjectViewsInfo rebuilds
 * it, so new roots show up only after it is called again. File lookups expand a name into
 * candidate directory paths, then let ProjectViewInfo turn each into file paths.
 */
package com.selvotec.plugin.extension.settings.modules.views

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.modules.views.models.ProjectViewInfo
import com.selvotec.plugin.extension.settings.modules.views.models.ProjectViewRoot
import com.selvotec.plugin.views.usages.ViewUsages

abstract class ProjectViews(protected val settings: LaravelIdeaSettings) {

    private val packageViews = PackageViews(settings)

    /**
     * Null until the first build; only calculateProjectViewsInfo assigns it.
     */
    private var cachedProjectViewsInfo: ProjectViewInfo? = null

    fun getOnlyProjectViewsInfo(): ProjectViewInfo {
        // Uses the same ordering as calculateProjectViewsInfo but leaves out package view folders
        // and is neither cached nor reads the cache.
        return if (settings.isLaravelPackage()) {
            (settings.dynamicConfig.view.projectViewInfo?.plus(getBaseProjectViewsInfo())
                ?: getBaseProjectViewsInfo())
                .plus(getDefaultViews())
        } else {
            getDefaultViews()
                .plus(
                    settings.dynamicConfig.view.projectViewInfo?.plus(getBaseProjectViewsInfo())
                        ?: getBaseProjectViewsInfo()
                )
        }
    }

    fun getProjectViewsInfo() = cachedProjectViewsInfo ?: calculateProjectViewsInfo()

    fun calculateProjectViewsInfo(): ProjectViewInfo {
        // Since root project has precedence, we load dynamic views (based on the project root) first
        cachedProjectViewsInfo = if (settings.isLaravelPackage()) {
            (settings.dynamicConfig.view.projectViewInfo?.plus(getBaseProjectViewsInfo())
                ?: getBaseProjectViewsInfo())
                .plus(packageViews.getPackageViewFolders())
                .plus(getDefaultViews())
        } else {
            getDefaultViews()
                .plus(
                    settings.dynamicConfig.view.projectViewInfo?.plus(getBaseProjectViewsInfo())
                        ?: getBaseProjectViewsInfo()
                )
                .plus(packageViews.getPackageViewFolders())
        }

        // Hands back the value assigned just above.
        return cachedProjectViewsInfo!!
    }

    /**
     * This method should return the view paths of the project without dynamic views.
     */
    protected abstract fun getViewRoots(): List<ProjectViewRoot>

    private fun getBaseProjectViewsInfo(): ProjectViewInfo =
        ProjectViewInfo(getViewRoots(), settings.views.suffixesSet, settings.views.viewDelimiter)

    fun getAllViews(): List<String> = getProjectViewsInfo().getAllViews(settings)

    /**
     * Tries candidates in order and returns the first that exists, so a vendor override path wins
     * over matching roots.
     */
    open fun getViewFile(viewName: String): VirtualFile? = getPossibleViewFileNames(viewName).firstNotNullOfOrNull {
        settings.getProjectFile(it)
    }

    /**
     * Uses the same candidates as getViewFile but keeps every existing file, in candidate order.
     */
    fun getViewFiles(viewName: String): List<VirtualFile> = getPossibleViewFileNames(viewName).mapNotNull {
        settings.getProjectFile(it)
    }

    fun getPossibleViewPaths(viewName: String): List<String> {
        // For example, "mail::emails.welcome" gives namespace "mail" and path "emails/welcome",
        // while "admin.users.index" gives namespace "" and path "admin/users/index".
        val (namespace, path) = when {
            viewName.contains("::") -> {
                val parts = viewName.split("::")
                parts[0] to parts[1].replace('.', '/')
            }

            else -> "" to viewName.replace('.', '/')
        }

        // Now let's see where we can find this view

        val alternativeViewInVendor =
            if (namespace != "" && settings.views.useDefaultViews)
                "${settings.views.defaultViewsPath}/vendor/$namespace/$path" else null

        // The vendor candidate, if any, comes first, followed by each root whose namespace matches
        // exactly, so a namespaced name never falls back to unnamespaced roots.
        return listOfNotNull(alternativeViewInVendor)
            .union(
                getProjectViewsInfo().viewRoots.filter { it.namespace == namespace }.map { "${it.path}/$path" }
            ).distinct()
    }

    fun getViewName(virtualFile: VirtualFile): String? = settings.getInProjectPath(virtualFile)
        ?.let { getViewName(it) }

    fun getViewName(path: String): String? = getProjectViewsInfo().getViewName(path)

    /**
     * Each referenced view name resolves to its first existing file, then to a PSI file, and names
     * that resolve at neither step are dropped.
     */
    fun getAllViewsUsedInFile(psiFile: PsiFile): List<PsiFile> = ViewUsages.getAllViewUsagesInFile(psiFile)
        .mapNotNull { getViewFile(it) }
        .mapNotNull { PsiManager.getInstance(psiFile.project).findFile(it) }



    /**
     * Each candidate directory path is expanded into concrete file paths by the cached view info.
     */
    private fun getPossibleViewFileNames(viewName: String) =
        getProjectViewsInfo().let { viewInfo ->
            getPossibleViewPaths(viewName)
                .flatMap { viewInfo.getPossibleViewFilePaths(it) }
        }
    /**
     * When default views are off, this adds ProjectViewInfo.EMPTY, so the plus chains above need
     * no special case.
     */
    private fun getDefaultViews() =
        when (settings.views.useDefaultViews) {
            true -> ProjectViewInfo(listOf(
                ProjectViewRoot(settings.views.defaultViewsNamespace,settings.views.defaultViewsPath)
            ))
            else -> ProjectViewInfo.EMPTY
        }
}
