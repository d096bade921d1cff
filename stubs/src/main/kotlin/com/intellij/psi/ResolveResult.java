// Stand-in for the IntelliJ Platform's resolve result.
package com.intellij.psi;

public interface ResolveResult {
    ResolveResult[] EMPTY_ARRAY = new ResolveResult[0];

    PsiElement getElement();
}
