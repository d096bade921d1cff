// Stand-in for the PHP plug-in's class element: class, interface, trait or enum declaration.
package com.jetbrains.php.lang.psi.elements;

import java.util.Collection;

public interface PhpClass extends PhpNamedElement {
    boolean isInterface();

    boolean isTrait();

    boolean isAbstract();

    /** The class named after extends, through PhpIndex; null when none or unknown. */
    PhpClass getSuperClass();

    /** The FQN named after extends, or null. */
    String getSuperFQN();

    /** The FQNs after implements. */
    String[] getInterfaceNames();

    /** Implemented interfaces (and those of superclasses), through PhpIndex. */
    PhpClass[] getImplementedInterfaces();

    PhpClass[] getTraits();

    /** Own methods, then those of used traits and superclasses; a name appears once. */
    Collection<Method> getMethods();

    Method[] getOwnMethods();

    Method findMethodByName(String name);

    Method findOwnMethodByName(String name);

    /** Own fields (properties, promoted parameters, constants, cases), then inherited ones. */
    Collection<Field> getFields();

    Field[] getOwnFields();

    Field findFieldByName(String name, boolean findConstant);

    Field findOwnFieldByName(String name, boolean findConstant);

    Collection<PhpAttribute> getAttributes();

    Collection<PhpAttribute> getAttributes(String fqn);
}
