// Stand-in for the PHP plug-in's array literal element: [...] and array(...).
package com.jetbrains.php.lang.psi.elements;

public interface ArrayCreationExpression extends PhpExpression {
    /** The key => value entries, in order. */
    Iterable<ArrayHashElement> getHashElements();
}
