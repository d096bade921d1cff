// Stand-in for the PHP plug-in's new expression element: new X(...).
package com.jetbrains.php.lang.psi.elements;

public interface NewExpression extends PhpExpression, ParameterListOwner {
    /** The class name after new; null for new \$var or an anonymous class. */
    ClassReference getClassReference();
}
