// Stand-in for the IntelliJ Platform's named PSI element.
package com.intellij.psi;

public interface PsiNamedElement extends PsiElement {
    String getName();
}
