// Stand-in for the IntelliJ Platform's per-file cached values: a value computed from a file's
// content, kept in the file's user data until the file changes.
package com.intellij.openapi.vfs

import com.intellij.openapi.util.Key

class VirtualFileCachedValue<T>(val stamp: Long, val value: T)

object VirtualFileUtil {
    @JvmStatic
    fun findFile(base: VirtualFile, relativePath: String): VirtualFile? = base.findFileByRelativePath(relativePath)

    fun <T> getCachedValue(
        file: VirtualFile,
        key: Key<VirtualFileCachedValue<T>>,
        useSoftCache: Boolean,
        canCache: (VirtualFile) -> Boolean,
        provider: (VirtualFile, CharSequence?) -> T,
    ): T {
        val stamp = file.modificationStamp
        file.getUserData(key)?.takeIf { it.stamp == stamp }?.let { return it.value }
        val content = if (file.exists()) VfsUtilCore.loadText(file) else null
        val value = provider(file, content)
        if (canCache(file)) file.putUserData(key, VirtualFileCachedValue(stamp, value))
        return value
    }
}
