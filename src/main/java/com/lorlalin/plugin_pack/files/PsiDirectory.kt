/*
 * Works with PSI directories and virtual files by resolving or creating nested directories with
 * case-insensitive name matching. It writes text to a file, either overwriting an existing one or
 * creating a new one from text. Changes to read-only items are refused by throwing
 * PsiFileIsReadOnly.
 */
package com.lorlalin.plugin_pack.files

import com.intellij.lang.Language
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.codeStyle.CodeStyleManager

import java.util.Locale

/**
 * Each path part reuses a subdirectory whose name matches ignoring case, else creates it, so
 * "src\Main/" with an existing "main" returns that "main". Writability is checked only before
 * creating.
 */
fun PsiDirectory.getOrCreateSubDirectory(path: String): PsiDirectory {
    var directory = this
    for (pathPart in getPathParts(path)) {
        directory = findSubDirectoryCaseInsensitive(directory, pathPart)
            ?: run {
                directory.checkIsWritable()
                directory.createSubdirectory(pathPart)
            }
    }
    return directory
}

private fun findSubDirectoryCaseInsensitive(dir: PsiDirectory, name: String): PsiDirectory? {
    val lowerCaseName = name.lowercase(Locale.ROOT)
    // Locale.ROOT keeps lowercasing independent of the default locale, and the first match wins
    // when names differ only in case.
    return dir.subdirectories.find { it.name.lowercase(Locale.ROOT) == lowerCaseName }
}

fun VirtualFile.findFileCaseInsensitive(name: String): VirtualFile? {
    val lowerCaseName = name.lowercase(Locale.ROOT)
    return children.find { it.name.lowercase(Locale.ROOT) == lowerCaseName }
}

fun PsiDirectory.createOrChangeFileWithContents(
    fileName: String,
    code: String,
    language: Language,
    reformat: Boolean = true
): PsiFile? {
    // An existing file is overwritten byte for byte and is never reformatted, even when reformat
    // is true. The bytes are UTF-8.
    val file = findFile(fileName)
    if (file != null) {
        file.checkIsWritable()
        // A file with no virtual file returns null without writing anything.
        file.virtualFile?.setBinaryContent(code.toByteArray()) ?: return null
        return file
    }
    return createFileWithContents(fileName, code, language, reformat)
}

fun PsiDirectory.createFileWithContents(
    fileName: String,
    code: String,
    language: Language,
    reformat: Boolean = true
): PsiFile? {
    checkIsWritable()
    val file = (
        PsiFileFactory.getInstance(project).createFileFromText(fileName, language, code)
            ?: return null
        )

    if (reformat) {
        CodeStyleManager.getInstance(project).reformat(file, false)
    }
    add(file)
    // The file is looked up by name after add, so the result is the one inside the directory and
    // not the detached factory file.
    return findFile(fileName)
}

fun PsiFileSystemItem.checkIsWritable() {
    if (!isWritable) {
        throw PsiFileIsReadOnly(this)
    }
}

/**
 * For example, "a\b//c/" becomes [a, b, c], while an empty or slash-only path gives an empty
 * array, so getOrCreateSubDirectory returns its receiver.
 */
fun getPathParts(path: String): Array<String> = path.replace('\\', '/')
    .split("/")
    .filter { it.isNotEmpty() }
    .toTypedArray()
