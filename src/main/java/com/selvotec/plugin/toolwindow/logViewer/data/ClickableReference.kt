/*
 * Models what a clickable piece of log text points at: a class name, or a file and line that can
 * become an editor navigation target.
 */
package com.selvotec.plugin.toolwindow.logViewer.data

import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.vfs.VirtualFile
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

sealed interface ClickableReference {
    data class ClassName(val fqn: String) : ClickableReference
    data class FileLineRef(val file: String, val line: Int) : ClickableReference {
        fun toOpenFileDescriptor(settings: LaravelIdeaSettings): OpenFileDescriptor? {
            // Resolves the path through the project first, then through the file system by path,
            // and returns null when neither finds it.
            val vf: VirtualFile = settings.getProjectFile(file)
                ?: settings.fileSystem?.findFileByPath(file)
                ?: return null
            return OpenFileDescriptor(settings.project, vf, line - 1, 0)
        }
    }
}
