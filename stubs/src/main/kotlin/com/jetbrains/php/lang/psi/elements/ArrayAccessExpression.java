// Stand-in for the PHP plug-in's array access element: $a['k'].
package com.jetbrains.php.lang.psi.elements;

public interface ArrayAccessExpression extends PhpExpression {
    /** The accessed expression. */
    PhpPsiElement getValue();
}
