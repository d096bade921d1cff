// Stand-in for the IntelliJ Platform's reference with several targets.
package com.intellij.psi;

public interface PsiPolyVariantReference extends PsiReference {
    ResolveResult[] multiResolve(boolean incompleteCode);
}
