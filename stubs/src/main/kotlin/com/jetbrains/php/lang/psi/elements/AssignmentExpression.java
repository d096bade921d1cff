// Stand-in for the PHP plug-in's assignment element: $a = value, $a .= value.
package com.jetbrains.php.lang.psi.elements;

public interface AssignmentExpression extends PhpExpression {
    PhpPsiElement getVariable();

    PhpPsiElement getValue();
}
