// Stand-in for the PHP plug-in's method call element: $x->m(...), $x?->m(...), X::m(...).
package com.jetbrains.php.lang.psi.elements;

public interface MethodReference extends FunctionReference, MemberReference {
}
