// Stand-in for the PHP plug-in's reference to a class member: the receiver and the member name.
package com.jetbrains.php.lang.psi.elements;

public interface MemberReference extends PhpReference {
    /** The receiver: the class reference, variable or expression before -> or ::. */
    PhpExpression getClassReference();

    /** True for a :: access. */
    boolean isStatic();
}
