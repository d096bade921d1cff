// Stand-in for the IntelliJ Platform's PSI directory over a folder on disk.
package com.intellij.psi.impl

import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.tree.IElementType

class PsiDirectoryImpl(private val dirProject: Project, private val dir: VirtualFile) :
    PsiElementBase(DIRECTORY), PsiDirectory {
    companion object {
        val DIRECTORY = IElementType("DIRECTORY", null)
    }

    override val fileText: String get() = ""
    private val psiManager get() = PsiManager.getInstance(dirProject)
    override fun getProject(): Project = dirProject
    override fun getContainingFile(): PsiFile? = null
    override fun getLanguage(): Language = Language.ANY
    override fun getVirtualFile(): VirtualFile = dir
    override fun getName(): String = dir.name
    override fun isDirectory(): Boolean = true
    override fun getParent(): PsiDirectory? = parentDirectory
    override fun getParentDirectory(): PsiDirectory? = dir.parent?.let { psiManager.findDirectory(it) }
    override fun getFiles(): Array<PsiFile> =
        dir.children.filter { !it.isDirectory }.mapNotNull { psiManager.findFile(it) }.toTypedArray()

    override fun getSubdirectories(): Array<PsiDirectory> =
        dir.children.filter { it.isDirectory }.mapNotNull { psiManager.findDirectory(it) }.toTypedArray()

    override fun findFile(name: String): PsiFile? = dir.findChild(name)?.let { psiManager.findFile(it) }
    override fun findSubdirectory(name: String): PsiDirectory? = dir.findChild(name)?.let { psiManager.findDirectory(it) }
    override fun equals(other: Any?) = other is PsiDirectoryImpl && other.dir == dir
    override fun hashCode() = dir.hashCode()
    override fun toString() = "PsiDirectory:${dir.path}"
}
