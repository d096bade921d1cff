// Stand-in for the IntelliJ Platform's PSI reference.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;

public interface PsiReference {
    PsiReference[] EMPTY_ARRAY = new PsiReference[0];

    PsiElement getElement();

    TextRange getRangeInElement();

    PsiElement resolve();

    String getCanonicalText();

    /**
     * The text stays unchanged here; the platform's PsiReferenceBase rewrites it on rename.
     */
    default PsiElement handleElementRename(String newElementName) {
        return getElement();
    }

    default PsiElement bindToElement(PsiElement element) {
        return getElement();
    }

    default boolean isReferenceTo(PsiElement element) {
        return getElement().getManager().areElementsEquivalent(resolve(), element);
    }

    default Object[] getVariants() {
        return new Object[0];
    }

    default boolean isSoft() {
        return false;
    }
}
