// Stand-in for the IntelliJ Platform's PSI file factory: parses text as a file not on disk yet.
package com.intellij.psi

import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.psi.impl.PsiFileImpl

/**
 * IntelliJ parses with the language argument; this stub ignores it.
 */
class PsiFileFactory(private val project: Project) {
    companion object {
        @JvmStatic
        fun getInstance(project: Project): PsiFileFactory = project.getService(PsiFileFactory::class.java)
    }

    /** The stand-in parses by file name, so [name]'s extension picks the parser. */
    fun createFileFromText(name: String, language: Language, text: CharSequence): PsiFile? =
        PsiManager.getInstance(project).parse(project, null, text.toString(), name).also { (it as? PsiFileImpl)?.lightName = name }
}
