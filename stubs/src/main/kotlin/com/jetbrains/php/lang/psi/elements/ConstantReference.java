// Stand-in for the PHP plug-in's constant element: true, null, __DIR__, FOO.
package com.jetbrains.php.lang.psi.elements;

public interface ConstantReference extends PhpReference {
}
