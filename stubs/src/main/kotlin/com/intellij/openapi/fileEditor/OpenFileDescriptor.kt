// Stand-in for the IntelliJ Platform's editor navigation: opening a file at a place prints
// "opened <path>:<line>" to the launcher's output.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile

/** [line] and [column] count from 0. */
class OpenFileDescriptor(private val project: Project, private val file: VirtualFile, private val line: Int, column: Int) {
    constructor(project: Project, file: VirtualFile, offset: Int) :
        this(project, file, VfsUtilCore.loadText(file).take(offset).count { it == '\n' }, 0)

    fun navigate(requestFocus: Boolean) {
        val path = VfsUtilCore.getRelativePath(file, project.baseDir) ?: file.path
        println("opened $path:${line + 1}")
    }
}
