// Stand-in for the IntelliJ Platform's comment leaf: a token that is a comment.
package com.intellij.psi.impl.source.tree

import com.intellij.psi.PsiComment
import com.intellij.psi.impl.LeafPsiElement
import com.intellij.psi.tree.IElementType

open class PsiCommentImpl(type: IElementType) : LeafPsiElement(type), PsiComment
