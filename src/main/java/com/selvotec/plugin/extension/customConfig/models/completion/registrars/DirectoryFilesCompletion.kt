/*
 * Offers the files under some project folders as completions and resolves the chosen string back
 * to its file. Both do so by rebuilding the same path-to-file map on every call.
 */
package com.selvotec.plugin.extension.customConfig.models.completion.registrars

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringCompletion

/**
 * The files under the project folders [dirs] (their subfolders too when [recursive]), by their path
 * from that folder with [suffixToClear] cut off: `emails/welcome.txt`. Go to opens the file.
 */
open class DirectoryFilesCompletion(
    private val recursive: Boolean,
    private val suffixToClear: String?,
    private val dirs: List<String>,
) : StringCompletion {
    /**
     * A null suffix leaves the path as it is. With `.txt`, `emails/welcome.txt` becomes
     * `emails/welcome`, while `readme.md` stays unchanged.
     */
    protected open fun clear(path: String): String = suffixToClear?.let { path.removeSuffix(it) } ?: path

    private fun files(context: CompletionContext): Map<String, VirtualFile> {
        // A linked map, so completions keep the walk order.
        val files = linkedMapOf<String, VirtualFile>()
        fun walk(folder: VirtualFile, prefix: String) {
            for (child in folder.children) {
                // When two files clear to the same key, the first one found wins, so earlier
                // [dirs] take priority.
                if (!child.isDirectory) files.putIfAbsent(clear(prefix + child.name), child)
                else if (recursive) walk(child, prefix + child.name + "/")
            }
        }
        // Folders missing from the project are skipped.
        dirs.forEach { dir -> context.settings.getProjectFile(dir)?.let { walk(it, "") } }
        return files
    }

    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        files(context).keys.forEach { set.addElement(SimpleLookupElementFactory.INSTANCE.create(it, target)) }
    }

    /**
     * Only an exact key finds its file; otherwise the result is null.
     */
    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement>? =
        files(context)[target.contents]?.let { PsiManager.getInstance(context.project).findFile(it) }?.let { listOf(it) }
}
