// Stand-in for the PHP plug-in's argument list of a call.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElement;

public interface ParameterList extends PhpPsiElement {
    PsiElement[] getParameters();

    PsiElement getParameter(int index);
}
