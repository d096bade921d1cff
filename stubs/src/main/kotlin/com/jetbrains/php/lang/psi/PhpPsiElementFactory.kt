// Stand-in for the PHP plug-in's element factory: parses a snippet of PHP code and hands out its
// first element of the asked class.
package com.jetbrains.php.lang.psi

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil

object PhpPsiElementFactory {
    @JvmStatic
    fun <T : PsiElement> createFromText(project: Project, aClass: Class<T>, text: String): T? =
        PsiTreeUtil.findChildOfType(PsiManager.getInstance(project).parse(project, null, "<?php\n$text", "dummy.php"), aClass)
}
