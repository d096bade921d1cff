// Stand-in for the IntelliJ Platform's PSI manager: parses files on disk by extension and keeps
// each tree until the file changes.
package com.intellij.psi

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.impl.PsiDirectoryImpl
import com.intellij.psi.impl.PsiPlainTextFileImpl
import java.util.concurrent.ConcurrentHashMap

class PsiManager(val project: Project) {
    companion object {
        @JvmStatic
        fun getInstance(project: Project): PsiManager = project.getService(PsiManager::class.java)
    }

    private val files = ConcurrentHashMap<VirtualFile, Pair<Long, PsiFile>>()

    fun findFile(file: VirtualFile): PsiFile? {
        if (file.isDirectory || !file.exists()) return null
        val stamp = file.modificationStamp
        files[file]?.let { (knownStamp, psi) -> if (knownStamp == stamp) return psi }
        val psi = parse(project, file, VfsUtilCore.loadText(file))
        files[file] = stamp to psi
        return psi
    }

    fun findDirectory(file: VirtualFile): PsiDirectory? =
        if (file.isDirectory) PsiDirectoryImpl(project, file) else null

    /** Parses [text] as the language of [file]'s name (or of [name] when there is no file). */
    fun parse(project: Project, file: VirtualFile?, text: String, name: String = file?.name ?: ""): PsiFile = when {
        name.endsWith(".blade.php") -> com.jetbrains.php.blade.psi.BladeFileImpl(project, file, text)
        name.endsWith(".php") -> com.jetbrains.php.lang.psi.PhpFileImpl(project, file, text)
        name.endsWith(".twig") -> com.jetbrains.twig.TwigFile(project, file, text)
        name.endsWith(".yml") || name.endsWith(".yaml") -> org.jetbrains.yaml.psi.YAMLFileImpl(project, file, text)
        else -> PsiPlainTextFileImpl(project, file, text)
    }

    /**
     * Two nulls give false here, where the platform gives true; other elements match by range,
     * file and class, not by isEquivalentTo.
     */
    fun areElementsEquivalent(a: PsiElement?, b: PsiElement?): Boolean =
        a != null && b != null && (a == b || (a.textRange == b.textRange &&
            a.containingFile?.virtualFile == b.containingFile?.virtualFile && a.javaClass == b.javaClass))
}
