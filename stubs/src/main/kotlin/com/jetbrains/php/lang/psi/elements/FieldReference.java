// Stand-in for the PHP plug-in's field access element: $x->field or X::$field.
package com.jetbrains.php.lang.psi.elements;

public interface FieldReference extends MemberReference {
}
