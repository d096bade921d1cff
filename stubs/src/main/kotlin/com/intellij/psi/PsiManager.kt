// Stand-in for the IntelliJ Platform's PSI manager: parses files on disk by extension and keeps
// each tree until the file changes.
package com.intellij.psi

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.impl.PsiDirectoryImpl
import com.intellij.psi.impl.PsiPlainTextFileImpl
import java.util.concurrent.ConcurrentHashMap

class PsiManager(val project: Project) {
    companion object {
        @JvmStatic
        fun getInstance(project: Project): PsiManager = project.getService(PsiManager::class.java)

        /** File-name suffix to parser; the longest matching suffix wins (".blade.php" over ".php"). */
        val parsers = ConcurrentHashMap<String, (Project, VirtualFile?, String) -> PsiFile>()
        init {
            parsers[".php"] = { project, file, text -> com.jetbrains.php.lang.psi.PhpFileImpl(project, file, text) }
            parsers[".blade.php"] = { project, file, text -> com.jetbrains.php.blade.psi.BladeFileImpl(project, file, text) }
            parsers[".twig"] = { project, file, text -> com.jetbrains.twig.TwigFile(project, file, text) }
            parsers[".yml"] = { project, file, text -> org.jetbrains.yaml.psi.YAMLFileImpl(project, file, text) }
            parsers[".yaml"] = parsers[".yml"]!!
        }
    }

    private val files = ConcurrentHashMap<VirtualFile, Pair<Long, PsiFile>>()

    fun findFile(file: VirtualFile): PsiFile? {
        if (file.isDirectory || !file.exists()) return null
        val stamp = file.modificationStamp
        files[file]?.let { (knownStamp, psi) -> if (knownStamp == stamp) return psi }
        val psi = parse(project, file, String(file.contentsToByteArray(), Charsets.UTF_8))
        files[file] = stamp to psi
        return psi
    }

    fun findDirectory(file: VirtualFile): PsiDirectory? =
        if (file.isDirectory) PsiDirectoryImpl(project, file) else null

    /** Parses [text] as the language of [file]'s name (or of [name] when there is no file). */
    fun parse(project: Project, file: VirtualFile?, text: String, name: String = file?.name ?: ""): PsiFile {
        val parser = parsers.entries.filter { name.endsWith(it.key) }.maxByOrNull { it.key.length }?.value
        return parser?.invoke(project, file, text) ?: PsiPlainTextFileImpl(project, file, text)
    }

    fun areElementsEquivalent(a: PsiElement?, b: PsiElement?): Boolean =
        a != null && b != null && (a == b || (a.textRange == b.textRange &&
            a.containingFile?.virtualFile == b.containingFile?.virtualFile && a.javaClass == b.javaClass))
}
