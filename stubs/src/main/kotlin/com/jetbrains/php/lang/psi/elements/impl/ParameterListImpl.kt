// Stand-in for the PHP plug-in's argument list element: ( arguments ) of a call, new or attribute.
package com.jetbrains.php.lang.psi.elements.impl

import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IElementType
import com.jetbrains.php.lang.lexer.PhpTokenTypes
import com.jetbrains.php.lang.psi.elements.ParameterList

class ParameterListImpl(type: IElementType) : PhpPsiElementImpl(type), ParameterList {
    override fun getParameters(): Array<PsiElement> = psiChildren().toTypedArray()
    override fun getParameter(index: Int): PsiElement? = psiChildren().getOrNull(index)

    companion object {
        /** The name token of a named argument (name: value), or null for a positional one. */
        @JvmStatic
        fun getNameIdentifier(parameter: PsiElement?): PsiElement? {
            val siblings = parameter?.treeParentElement?.allChildren ?: return null
            if (parameter.treeParentElement !is ParameterList) return null
            val before = siblings.subList(0, siblings.indexOf(parameter)).filter { !it.isTrivia() }
            val colon = before.lastOrNull() ?: return null
            if (colon.elementType != PhpTokenTypes.opCOLON) return null
            return before.getOrNull(before.size - 2)?.takeIf { it.elementType == PhpTokenTypes.IDENTIFIER }
        }
    }
}
