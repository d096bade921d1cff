// Stand-in for the PHP plug-in's key => value entry of an array literal.
package com.jetbrains.php.lang.psi.elements;

public interface ArrayHashElement extends PhpPsiElement {
    /** The key expression (inside its ARRAY_KEY wrapper). */
    PhpPsiElement getKey();

    /** The value expression (inside its ARRAY_VALUE wrapper). */
    PhpPsiElement getValue();
}
