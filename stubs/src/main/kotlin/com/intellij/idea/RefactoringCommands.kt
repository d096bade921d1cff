// Stand-in for the IDE's Rename refactoring, for the launcher: renames a PHP class or a file, tells
// the registered refactoring listeners, and saves the edited files.
package com.intellij.idea

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.PsiFileImpl
import com.intellij.refactoring.listeners.RefactoringElementListenerProvider
import com.jetbrains.php.lang.psi.elements.PhpClass

/**
 * Renames the PHP class whose name is at [offset] in [file], else the file itself, as the IDE's
 * Rename does: a file named after the class is renamed with it, and the listener of every registered
 * provider, asked for before, is told after. Returns the changed files, saved.
 */
fun renameElement(file: PsiFile, offset: Int, newName: String): List<VirtualFile> {
    val leaf = leafAt(file, offset)
    val phpClass = (leaf?.parent as? PhpClass)?.takeIf { it.nameIdentifier == leaf }
    val element: PsiElement = phpClass ?: file
    val listeners = ExtensionPointName<RefactoringElementListenerProvider>("com.intellij.refactoring.elementListenerProvider").extensionList
        .mapNotNull { it.getListener(element) }
    val virtualFile = element.containingFile.virtualFile
    if (phpClass != null) {
        val oldName = phpClass.name
        (phpClass.containingFile as PsiFileImpl).replaceText(phpClass.nameIdentifier.textRange, newName)
        if (virtualFile.nameWithoutExtension == oldName) virtualFile.rename(null, "$newName.${virtualFile.extension}")
    } else {
        virtualFile.rename(null, newName)
    }
    // Saved before the listeners run, so that what they look up on disk is the renamed project.
    FileDocumentManager.getInstance().saveAllDocuments()
    listeners.forEach { it.elementRenamed(element) }
    return saveChanged(virtualFile)
}
