// Stand-in for the PHP plug-in's function element: a named function, method, closure or arrow function.
package com.jetbrains.php.lang.psi.elements;

import com.jetbrains.php.lang.psi.resolve.types.PhpType;

public interface Function extends PhpNamedElement {
    Parameter[] getParameters();

    /** True for function () {} and fn () => expressions. */
    boolean isClosure();

    /** The declared return type (and @return of the PHPDoc). */
    PhpType getLocalType(boolean resolve);
}
