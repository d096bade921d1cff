// Stand-in for the PHP plug-in's download helper: fetches a URL into a file of a folder.
package com.jetbrains.php.util

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.awt.Component
import java.io.File
import java.io.IOException
import java.net.URI

object PhpConfigurationUtil {
    /** The downloaded file; null when [url] cannot be fetched (the host shows why, in [parent]). */
    @JvmStatic
    fun downloadFile(project: Project?, parent: Component?, dir: String, url: String, name: String): VirtualFile? = try {
        val target = File(dir, name)
        URI(url).toURL().openConnection().apply { connectTimeout = 10_000; readTimeout = 60_000 }
            .getInputStream().use { input -> target.outputStream().use { input.copyTo(it) } }
        LocalFileSystem.getInstance().refreshAndFindFileByIoFile(target)
    } catch (e: IOException) {
        null
    }
}
