// Stand-in for the PHP plug-in's PHP PSI element: a node of a parsed PHP file.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElement;

public interface PhpPsiElement extends PsiElement {
    /** The first child that is not a leaf (token, white space or comment). */
    PhpPsiElement getFirstPsiChild();
}
