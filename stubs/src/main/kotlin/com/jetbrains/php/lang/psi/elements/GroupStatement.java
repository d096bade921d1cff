// Stand-in for the PHP plug-in's block element: { statements }.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElement;

public interface GroupStatement extends Statement {
    PsiElement[] getStatements();
}
