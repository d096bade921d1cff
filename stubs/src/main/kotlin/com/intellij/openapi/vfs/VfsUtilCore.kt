// Stand-in for the IntelliJ Platform's VFS helpers: paths and recursive walks on disk.
package com.intellij.openapi.vfs

abstract class VirtualFileVisitor<T> {
    /** Returns false to skip the children of a folder. */
    open fun visitFile(file: VirtualFile): Boolean = true
}

object VfsUtilCore {
    @JvmStatic
    fun isAncestor(ancestor: VirtualFile, file: VirtualFile, strict: Boolean): Boolean {
        val prefix = ancestor.path.trimEnd('/') + "/"
        return (!strict && ancestor == file) || file.path.startsWith(prefix)
    }

    @JvmStatic
    fun getRelativePath(file: VirtualFile, ancestor: VirtualFile): String? = getRelativePath(file, ancestor, '/')

    @JvmStatic
    fun getRelativePath(file: VirtualFile, ancestor: VirtualFile, separator: Char): String? {
        if (file == ancestor) return ""
        if (!isAncestor(ancestor, file, true)) return null
        return file.path.substring(ancestor.path.trimEnd('/').length + 1).replace('/', separator)
    }

    @JvmStatic
    fun visitChildrenRecursively(root: VirtualFile, visitor: VirtualFileVisitor<*>): Boolean {
        if (visitor.visitFile(root) && root.isDirectory) {
            for (child in root.children) visitChildrenRecursively(child, visitor)
        }
        return true
    }

    /**
     * Always decodes as UTF-8, while the IntelliJ Platform decodes with the file's own charset.
     */
    @JvmStatic
    fun loadText(file: VirtualFile): String = String(file.contentsToByteArray(), Charsets.UTF_8)
}

object VfsUtil {
    @JvmStatic
    fun getRelativePath(file: VirtualFile, ancestor: VirtualFile, separator: Char): String? =
        VfsUtilCore.getRelativePath(file, ancestor, separator)

    @JvmStatic
    fun visitChildrenRecursively(root: VirtualFile, visitor: VirtualFileVisitor<*>): Boolean =
        VfsUtilCore.visitChildrenRecursively(root, visitor)
}
