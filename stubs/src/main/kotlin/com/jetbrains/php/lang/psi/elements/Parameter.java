// Stand-in for the PHP plug-in's parameter element of a function declaration.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElement;

public interface Parameter extends PhpNamedElement {
    /** The default value expression, or null. */
    PsiElement getDefaultValue();
}
