// Stand-in for the IntelliJ Platform's AST node: here the PSI element is its own node.
package com.intellij.lang;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

public interface ASTNode {
    IElementType getElementType();

    int getStartOffset();

    PsiElement getPsi();

    ASTNode getTreeParent();
}
