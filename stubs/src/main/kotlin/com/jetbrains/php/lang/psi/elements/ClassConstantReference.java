// Stand-in for the PHP plug-in's class constant access element: X::FOO and X::class.
package com.jetbrains.php.lang.psi.elements;

public interface ClassConstantReference extends MemberReference {
}
