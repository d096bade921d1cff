// Stand-in for the PHP plug-in's typed PSI element: an element with a PhpType.
package com.jetbrains.php.lang.psi.elements;

import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.intellij.psi.PsiElement;

public interface PhpTypedElement extends PsiElement {
    PhpType getType();
}
