// Stand-in for the IntelliJ Platform's search scopes: the project folder, vendor included.
package com.intellij.psi.search

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile

open class GlobalSearchScope(val project: Project?) {
    companion object {
        /**
         * Same as projectScope here; IntelliJ's all scope also includes libraries.
         */
        @JvmStatic
        fun allScope(project: Project) = GlobalSearchScope(project)

        /** The project's own files; the stand-in has no libraries apart from the folder. */
        @JvmStatic
        fun projectScope(project: Project) = GlobalSearchScope(project)
    }

    open fun contains(file: VirtualFile): Boolean =
        project == null || VfsUtilCore.isAncestor(project.baseDir, file, false)
}
