// Stand-in for the IntelliJ Platform's AST node: here the PSI element is its own node.
package com.intellij.lang;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

public interface ASTNode {
    IElementType getElementType();

    String getText();

    TextRange getTextRange();

    int getStartOffset();

    PsiElement getPsi();

    ASTNode getTreeParent();

    ASTNode getFirstChildNode();

    ASTNode getTreeNext();

    ASTNode getTreePrev();
}
