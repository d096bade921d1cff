// Stand-in for the IntelliJ Platform's injection manager: the stand-in injects no languages, so a
// file is its own top-level file.
package com.intellij.lang.injection

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

class InjectedLanguageManager private constructor() {
    companion object {
        private val instance = InjectedLanguageManager()

        /**
         * One instance for every project.
         */
        @JvmStatic
        fun getInstance(project: Project): InjectedLanguageManager = instance
    }

    fun getTopLevelFile(element: PsiElement): PsiFile = element.containingFile
}
