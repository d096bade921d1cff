// Stand-in for the PHP plug-in's PHP expression element.
package com.jetbrains.php.lang.psi.elements;

public interface PhpExpression extends PhpPsiElement, PhpTypedElement {
}
