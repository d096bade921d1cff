// Stand-in for the IntelliJ Platform's formatter: the stand-in has no code style, so text stays as
// it was written.
package com.intellij.psi.codeStyle

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

class CodeStyleManager private constructor() {
    companion object {
        private val instance = CodeStyleManager()

        @JvmStatic
        fun getInstance(project: Project): CodeStyleManager = instance
    }

    fun reformat(element: PsiElement, canChangeWhiteSpacesOnly: Boolean): PsiElement = element
}
