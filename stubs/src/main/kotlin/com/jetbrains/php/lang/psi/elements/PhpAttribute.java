// Stand-in for the PHP plug-in's attribute element: one entry of #[...].
package com.jetbrains.php.lang.psi.elements;

public interface PhpAttribute extends PhpPsiElement, ParameterListOwner {
    /** The attribute class FQN, with a leading backslash. */
    String getFQN();

    ClassReference getClassReference();
}
