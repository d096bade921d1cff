/*
 * Walks every file under the project's base directory, parses each in-scope `.blade.php` file and
 * passes its tags named tagName to the processor. The visitor's goOn flag carries a false answer
 * from one file to the next, so the whole walk stops.
 */
package com.selvotec.plugin.blade

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileVisitor
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlTag
import com.jetbrains.php.blade.BladeLanguage

/** Finds the HTML tags of one name in the Blade templates of a scope. */
class BladeViewTagSearcher {
    /** Hands every `<tagName>` tag to [processor] until it returns false. */
    fun findTagUsages(tagName: String, scope: GlobalSearchScope, project: Project, processor: (XmlTag) -> Boolean) {
        val manager = PsiManager.getInstance(project)
        VfsUtilCore.visitChildrenRecursively(project.baseDir, object : VirtualFileVisitor<Any>() {
            private var goOn = true

            override fun visitFile(file: VirtualFile): Boolean {
                if (!goOn) return false
                // Directories always return true so the walk enters them; the scope is checked for
                // files only.
                if (file.isDirectory || !file.name.endsWith(".blade.php") || !scope.contains(file)) return true
                val blade = manager.findFile(file)?.viewProvider?.getPsi(BladeLanguage.INSTANCE) ?: return true
                // `all` stops at the first false, so the file's remaining tags are not visited.
                goOn = PsiTreeUtil.findChildrenOfType(blade, XmlTag::class.java).filter { it.name == tagName }.all(processor)
                return goOn
            }
        })
    }
}
