// Stand-in for the IntelliJ Platform's base reference: a range of one element, resolved by the subclass.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;

public abstract class PsiReferenceBase<T extends PsiElement> implements PsiReference {
    protected final T myElement;
    private final TextRange myRangeInElement;

    public PsiReferenceBase(T element, TextRange rangeInElement) {
        myElement = element;
        myRangeInElement = rangeInElement;
    }

    @Override
    public T getElement() {
        return myElement;
    }

    @Override
    public TextRange getRangeInElement() {
        return myRangeInElement;
    }

    /** The referring text: the range's part of the element's text. */
    @Override
    public String getCanonicalText() {
        return myRangeInElement.substring(myElement.getText());
    }
}
