// Stand-in for the IntelliJ Platform's common token types.
package com.intellij.psi

import com.intellij.psi.impl.LeafPsiElement
import com.intellij.psi.tree.IElementType

object TokenType {
    @JvmField
    val WHITE_SPACE = IElementType("WHITE_SPACE", null)
}

/** The white-space leaf every parser emits between tokens. */
class PsiWhiteSpaceImpl : LeafPsiElement(TokenType.WHITE_SPACE), PsiWhiteSpace
