// Stand-in for the IntelliJ Platform's PSI directory over a folder on disk.
package com.intellij.psi.impl

import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.tree.IElementType
import com.intellij.util.IncorrectOperationException
import java.io.File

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
    override fun getParent(): PsiDirectory? = dir.parent?.let { psiManager.findDirectory(it) }
    override fun getSubdirectories(): Array<PsiDirectory> =
        dir.children.filter { it.isDirectory }.mapNotNull { psiManager.findDirectory(it) }.toTypedArray()

    override fun findFile(name: String): PsiFile? = dir.findChild(name)?.let { psiManager.findFile(it) }
    override fun createSubdirectory(name: String): PsiDirectory {
        val folder = File(dir.path, name)
        if (!folder.mkdir()) throw IncorrectOperationException("cannot create ${folder.path}")
        return psiManager.findDirectory(VirtualFile(folder))!!
    }

    /** Writes a file made from text into the folder; the host refuses a name that is taken. */
    override fun add(element: PsiElement): PsiElement {
        val file = element as? PsiFile ?: throw IncorrectOperationException("not a file: $element")
        val target = File(dir.path, file.name)
        if (target.exists()) throw IncorrectOperationException("${target.name} already exists")
        // Writes straight to disk; IntelliJ would also require a write action here.
        target.writeText(file.text)
        return findFile(file.name)!!
    }

    override fun equals(other: Any?) = other is PsiDirectoryImpl && other.dir == dir
    override fun hashCode() = dir.hashCode()
    override fun toString() = "PsiDirectory:${dir.path}"
}
