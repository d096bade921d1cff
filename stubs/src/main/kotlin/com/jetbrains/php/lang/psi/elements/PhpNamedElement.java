// Stand-in for the PHP plug-in's named PHP element: a declaration with a name and a fully qualified name.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;

public interface PhpNamedElement extends PhpPsiElement, PsiNamedElement, PhpTypedElement {
    /** The fully qualified name with a leading backslash, e.g. \App\Models\User. */
    String getFQN();

    /** The namespace with leading and trailing backslash, e.g. \App\Models\ (just \ for the global one). */
    String getNamespaceName();

    /** The name token. */
    PsiElement getNameIdentifier();

    PhpDocComment getDocComment();
}
