package com.selvotec.plugin.toolwindow.logViewer.ui

import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.jetbrains.php.PhpIndex
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.toolwindow.logViewer.data.ClickableReference
import com.selvotec.plugin.toolwindow.logViewer.data.ContentSegment
import java.awt.Color

/** Makes the links of an event card: a `file:line` opens the file, a class name opens the PHP class. */
class ProjectFileOpener(private val settings: LaravelIdeaSettings) {

    /**
     * The link text is `file:line` and the tooltip the file path; only a FileLineRef is followed,
     * and a null descriptor opens nothing.
     */
    fun createHyperlink(file: String, line: Int, color: Color): ContentSegment =
        ContentSegment.Hyperlink("$file:$line", ClickableReference.FileLineRef(file, line), color, file) { reference ->
            (reference as? ClickableReference.FileLineRef)?.toOpenFileDescriptor(settings)?.navigate(true)
        }

    fun createExceptionClassHyperlink(className: String, color: Color): ContentSegment =
        ContentSegment.Hyperlink(className, ClickableReference.ClassName(className), color, "Go to class") { reference ->
            (reference as? ClickableReference.ClassName)?.let { openClass(it.fqn) }
        }

    /** Log titles write class names without the leading backslash that the PHP index keys on. */
    private fun openClass(fqn: String) {
        // "App\Models\User" and "\App\Models\User" both become "\App\Models\User"; the first match
        // is taken, and an unknown class opens nothing.
        val phpClass = PhpIndex.getInstance(settings.project).getAnyByFQN("\\" + fqn.removePrefix("\\")).firstOrNull() ?: return
        val file = phpClass.containingFile?.virtualFile ?: return
        // Opens the file at the class's own offset, not at its start.
        OpenFileDescriptor(settings.project, file, phpClass.textOffset).navigate(true)
    }
}
