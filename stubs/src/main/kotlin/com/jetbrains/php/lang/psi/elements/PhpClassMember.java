// Stand-in for the PHP plug-in's class member: method, field or class constant.
package com.jetbrains.php.lang.psi.elements;

public interface PhpClassMember extends PhpNamedElement {
    /** The class, interface, trait or enum declaring the member. */
    PhpClass getContainingClass();

    PhpModifier getModifier();
}
