// Stand-in for the PHP plug-in's use element: one imported name of a use statement.
package com.jetbrains.php.lang.psi.elements;

public interface PhpUse extends PhpNamedElement {
    /** The alias after as, or null. */
    String getAliasName();

    /** True for use function ... */
    boolean isFunction();

    /** True for use const ... */
    boolean isConstant();
}
