// Stand-in for the IntelliJ Platform's file-name index and project scope: files of a name found by
// walking the scope's project folder.
package com.intellij.psi.search

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.io.File

object FilenameIndex {
    @JvmStatic
    fun getVirtualFilesByName(name: String, caseSensitively: Boolean, scope: GlobalSearchScope): Collection<VirtualFile> =
        File(scope.project!!.baseDir.path).walk().filter { it.isFile && it.name.equals(name, !caseSensitively) }
            .mapNotNull { LocalFileSystem.getInstance().findFileByIoFile(it) }.filter { scope.contains(it) }.toList()
}

object ProjectScope {
    @JvmStatic
    fun getProjectScope(project: Project) = GlobalSearchScope.projectScope(project)
}
