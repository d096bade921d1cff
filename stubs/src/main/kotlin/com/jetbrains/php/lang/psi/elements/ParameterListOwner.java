// Stand-in for the PHP plug-in's element with call arguments.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElement;

public interface ParameterListOwner extends PsiElement {
    /** The argument expressions. */
    PsiElement[] getParameters();

    ParameterList getParameterList();

    /** The argument at [index], or null. */
    PsiElement getParameter(int index);
}
