// Stand-in for the PHP plug-in's language helpers.
package com.jetbrains.php.lang

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.Variable

object PhpLangUtil {
    /** True for the variable $this. */
    @JvmStatic
    fun isThisReference(element: PsiElement?): Boolean = element is Variable && element.name == "this"
}
