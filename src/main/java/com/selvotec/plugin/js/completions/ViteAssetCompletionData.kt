/*
 * Walks the project's resources folder recursively and offers each non-PHP file by its
 * project-relative path. For navigation, a string leads to its file only when it starts with the
 * resources folder name. The completion object wraps this data.
 */
package com.selvotec.plugin.js.completions

import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileVisitor
import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.completion.CommonStringCompletion
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionData
import com.selvotec.plugin.common.completion.CompletionString

/**
 * The asset files that Vite serves: every file under the project's resources folder but its PHP
 * templates, by project-relative path, as `Vite::asset()` and `Vite::content()` take them.
 */
object ViteAssetCompletionData : CompletionData {
    private const val resourcesDirectory = "resources"

    override val name: String = "Vite assets"

    override fun getStrings(context: CompletionContext): List<CompletionString> {
        // A project without a resources folder gets no completions.
        val root = context.settings.getProjectFile(resourcesDirectory) ?: return emptyList()
        val assets = mutableListOf<CompletionString>()
        VfsUtilCore.visitChildrenRecursively(root, object : VirtualFileVisitor<Any>() {
            override fun visitFile(file: VirtualFile): Boolean {
                // A file without an extension is not excluded, since its extension is not "php".
                if (!file.isDirectory && file.extension != "php") {
                    // A file with no project-relative path is dropped.
                    context.settings.getInProjectPath(file)?.let { assets.add(CompletionString(it)) }
                }
                // Returning true keeps the visit going into every subfolder.
                return true
            }
        })
        return assets
    }

    /**
     * For example, "resources/js/app.js" leads to that file if it exists, while "public/app.js"
     * gives null.
     */
    override fun getGotoTargets(s: String, context: CompletionContext): List<PsiElement>? =
        listOfNotNull(context.settings.getProjectPsiFile(s)).takeIf { s.startsWith("$resourcesDirectory/") }

    val completion = CommonStringCompletion(this)
}
