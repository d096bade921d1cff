// Stand-in for the PHP plug-in's variable element: $name.
package com.jetbrains.php.lang.psi.elements;

public interface Variable extends PhpReference, PhpNamedElement {
}
