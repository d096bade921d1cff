// Stand-in for the IntelliJ Platform's project implementation: a folder on disk.
package com.intellij.openapi.project.impl

import com.intellij.openapi.components.ServiceContainer
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolder
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.io.File

class ProjectImpl(private val folder: File) : ServiceContainer(), Project, UserDataHolder by UserDataHolderBase() {
    override val project: Project get() = this
    override fun getBasePath(): String = baseDir.path
    /**
     * A missing folder throws here, where the platform's getBaseDir gives null.
     */
    override fun getBaseDir(): VirtualFile = LocalFileSystem.getInstance().findFileByIoFile(folder)!!
    override fun toString(): String = "Project(${folder.absolutePath})"
}
