package com.selvotec.plugin.generation.classFactories

import com.intellij.lang.Language
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.jetbrains.php.lang.PhpLanguage
import com.lorlalin.plugin_pack.files.createFileWithContents
import com.lorlalin.plugin_pack.files.getOrCreateSubDirectory
import com.selvotec.plugin.common.composer.getPsr4Folder
import com.selvotec.plugin.common.getNamespaceFromFqn
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings

/** The file [fileName] of a generated class, in the folder that composer.json's PSR-4 roots give its namespace. */
class ClassFileTemplate(
    private val generationClassName: GenerationClassName,
    private val codeGenerationSettings: CodeGenerationSettings,
    private val settings: LaravelIdeaSettings,
    private val fileName: String,
) {
    /** Writes [code] as it is (templates come formatted) and opens the file; null when no PSR-4 root holds the namespace. */
    fun createFileAndOpenInEditor(code: String): PsiFile? {
        // The namespace, not the full name, picks the folder: `\App\View\Components\Forms\Input`
        // looks up `\App\View\Components\Forms`.
        val namespace = generationClassName.getFullClassFqn(settings, codeGenerationSettings).getNamespaceFromFqn()
        return createProjectFileAndOpen(settings, settings.getPsr4Folder(namespace) ?: return null, fileName, code, PhpLanguage.INSTANCE)
    }
}

/** Writes [text] as [fileName] in the project's folder [path] (made when missing) and opens it in the editor. */
fun createProjectFileAndOpen(settings: LaravelIdeaSettings, path: String, fileName: String, text: String, language: Language): PsiFile? {
    // [path] is relative to the project root. Without a root directory no file is written and the
    // result is null.
    val root = PsiManager.getInstance(settings.project).findDirectory(settings.getProjectFile("") ?: return null) ?: return null
    // Missing subfolders of [path] are made first. Null means the file could not be created, and
    // then nothing is opened.
    val file = root.getOrCreateSubDirectory(path).createFileWithContents(fileName, text, language, false) ?: return null
    // Opens at offset 0 and takes focus.
    OpenFileDescriptor(settings.project, file.virtualFile, 0).navigate(true)
    return file
}
