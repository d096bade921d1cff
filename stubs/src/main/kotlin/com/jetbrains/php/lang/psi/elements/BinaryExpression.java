// Stand-in for the PHP plug-in's binary expression element: left operator right.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElement;

public interface BinaryExpression extends PhpExpression {
    PsiElement getLeftOperand();

    PsiElement getRightOperand();

    /** The operator token. */
    PsiElement getOperation();
}
