// Stand-in for the PHP plug-in's reference element: a name that resolves to a declaration.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiPolyVariantReference;

public interface PhpReference extends PhpExpression, PsiPolyVariantReference {
    String getName();

    /** The fully qualified name the reference stands for, with a leading backslash. */
    String getFQN();

    String getNamespaceName();
}
