// Stand-in for the PHP plug-in's class name element: a name that stands for a class.
package com.jetbrains.php.lang.psi.elements;

public interface ClassReference extends PhpReference {
}
