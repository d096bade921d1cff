// Stand-in for the PHP plug-in's element with call arguments.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElement;

public interface ParameterListOwner extends PsiElement {
    ParameterList getParameterList();

    /** The argument expressions. */
    default PsiElement[] getParameters() {
        ParameterList list = getParameterList();
        return list == null ? PsiElement.EMPTY_ARRAY : list.getParameters();
    }

    /** The argument at [index], or null. */
    default PsiElement getParameter(int index) {
        ParameterList list = getParameterList();
        return list == null ? null : list.getParameter(index);
    }
}
