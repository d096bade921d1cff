// Stand-in for the PHP plug-in's return statement element.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElement;

public interface PhpReturn extends PhpPsiElement {
    /** The returned expression, or null. */
    PsiElement getArgument();
}
