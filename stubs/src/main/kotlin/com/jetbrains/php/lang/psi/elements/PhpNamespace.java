// Stand-in for the PHP plug-in's namespace element: namespace X; or namespace X { }.
package com.jetbrains.php.lang.psi.elements;

public interface PhpNamespace extends PhpNamedElement {
    GroupStatement getStatements();
}
