// Stand-in for the PHP plug-in's function call element: name(...) or $callable(...).
package com.jetbrains.php.lang.psi.elements;

public interface FunctionReference extends PhpReference, ParameterListOwner {
}
