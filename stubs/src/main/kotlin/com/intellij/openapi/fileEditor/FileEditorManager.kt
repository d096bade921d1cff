// Stand-in for the IntelliJ Platform's editor tabs: a project's open files, which the launcher prints.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.CopyOnWriteArrayList

class FileEditorManager {
    companion object {
        @JvmStatic
        fun getInstance(project: Project): FileEditorManager = project.getService(FileEditorManager::class.java)
    }

    private val opened = CopyOnWriteArrayList<VirtualFile>()

    val openFiles: Array<VirtualFile> get() = opened.toTypedArray()

    fun openFile(file: VirtualFile, focusEditor: Boolean) {
        opened.addIfAbsent(file)
    }
}
