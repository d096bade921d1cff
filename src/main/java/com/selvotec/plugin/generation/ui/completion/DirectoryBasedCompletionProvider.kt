package com.selvotec.plugin.generation.ui.completion

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.textCompletion.TextCompletionProvider

/** Completes names relative to a base directory: the folder the generated file goes to. */
abstract class DirectoryBasedCompletionProvider : TextCompletionProvider {
    /**
     * Null until setBaseDirectory is called, so subclasses must handle a missing folder.
     */
    protected var directory: VirtualFile? = null

    /**
     * May be called again when the target folder changes.
     */
    fun setBaseDirectory(directory: VirtualFile?) {
        this.directory = directory
    }
}

/** Completes the name of a new class whose names end with [classSuffix]. */
class NewClassCompletionProvider(private val classSuffix: String) : DirectoryBasedCompletionProvider()
