// Stand-in for the IntelliJ Platform's PSI element: a node of a real tree with exact text offsets.
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;

public interface PsiElement extends UserDataHolder {
    PsiElement[] EMPTY_ARRAY = new PsiElement[0];

    Project getProject();

    PsiFile getContainingFile();

    PsiElement getParent();

    PsiElement[] getChildren();

    PsiElement getFirstChild();

    PsiElement getLastChild();

    PsiElement getNextSibling();

    PsiElement getPrevSibling();

    TextRange getTextRange();

    int getTextOffset();

    int getTextLength();

    String getText();

    ASTNode getNode();

    Language getLanguage();

    PsiManager getManager();

    PsiReference[] getReferences();

    /** The leaf at an offset relative to this element's start. */
    PsiElement findElementAt(int offset);

    void accept(PsiElementVisitor visitor);

    default boolean isEquivalentTo(PsiElement another) {
        return this == another;
    }
}
