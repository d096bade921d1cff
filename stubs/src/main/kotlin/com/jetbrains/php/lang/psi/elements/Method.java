// Stand-in for the PHP plug-in's method element: a function declared in a class body.
package com.jetbrains.php.lang.psi.elements;

import java.util.Collection;

public interface Method extends Function, PhpClassMember {
    boolean isStatic();

    PhpModifier.Access getAccess();

    Collection<PhpAttribute> getAttributes();

    Collection<PhpAttribute> getAttributes(String fqn);
}
