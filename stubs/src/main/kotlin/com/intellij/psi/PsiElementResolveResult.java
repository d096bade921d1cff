// Stand-in for the IntelliJ Platform's resolve result holding one element.
package com.intellij.psi;

public class PsiElementResolveResult implements ResolveResult {
    private final PsiElement element;

    public PsiElementResolveResult(PsiElement element) {
        this.element = element;
    }

    @Override
    public PsiElement getElement() {
        return element;
    }
}
