// Stand-in for the PHP plug-in's field element: a property, promoted constructor parameter, class constant or enum case.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElement;

public interface Field extends PhpClassMember {
    /** The initializer expression, or null. */
    PsiElement getDefaultValue();

    /** True for class constants and enum cases. */
    boolean isConstant();
}
