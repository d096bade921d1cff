// Stand-in for the IntelliJ Platform's local file system: files on disk.
package com.intellij.openapi.vfs

import java.io.File

class LocalFileSystem : VirtualFileSystem() {
    companion object {
        private val instance = LocalFileSystem()

        @JvmStatic
        fun getInstance(): LocalFileSystem = instance
    }

    fun findFileByIoFile(file: File): VirtualFile? = if (file.exists()) VirtualFile(file) else null
    /** The host first looks at the disk for a file it does not know yet; here the disk is all there is. */
    fun refreshAndFindFileByIoFile(file: File): VirtualFile? = findFileByIoFile(file)
    override fun findFileByPath(path: String): VirtualFile? = findFileByIoFile(File(path))
}
