// Stand-in for the IntelliJ Platform's virtual file system: finds files by path (see LocalFileSystem).
package com.intellij.openapi.vfs

abstract class VirtualFileSystem {
    abstract fun findFileByPath(path: String): VirtualFile?
}
