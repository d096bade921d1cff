package com.selvotec.plugin.extension.settings.modules.views

import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.modules.views.models.ProjectViewInfo
import com.selvotec.plugin.extension.settings.modules.views.models.ProjectViewRoot
import java.io.File

/** The view folders that service providers under the vendor folder register with `loadViewsFrom(<path>, '<namespace>')`. */
class PackageViews(private val settings: LaravelIdeaSettings) {
    fun getPackageViewFolders(): ProjectViewInfo {
        val vendor = settings.getProjectFile(settings.vendorPathDir) ?: return ProjectViewInfo.EMPTY
        return ProjectViewInfo(settings.phpIndex.getAllSubclasses("\\Illuminate\\Support\\ServiceProvider")
            .filter { provider -> provider.containingFile?.virtualFile?.let { VfsUtilCore.isAncestor(vendor, it, true) } == true }
            .flatMap { PsiTreeUtil.findChildrenOfType(it, MethodReference::class.java) }
            .filter { it.name == "loadViewsFrom" }
            .mapNotNull { call ->
                val namespace = call.getParameter(1).getStaticStringValue() ?: return@mapNotNull null
                val directory = call.containingFile?.virtualFile?.parent ?: return@mapNotNull null
                val path = settings.config.stringValue(call.getParameter(0), directory) ?: return@mapNotNull null
                LocalFileSystem.getInstance().findFileByPath(File(path).normalize().path)
                    ?.let { settings.getInProjectPath(it) }
                    ?.let { ProjectViewRoot(namespace, it) }
            })
    }
}
