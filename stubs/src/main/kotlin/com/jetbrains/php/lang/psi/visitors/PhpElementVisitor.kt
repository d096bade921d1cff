// Stand-in for the PHP plug-in's element visitor: PHP elements call the visit method of their kind.
package com.jetbrains.php.lang.psi.visitors

import com.intellij.psi.PsiElementVisitor
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.NewExpression
import com.jetbrains.php.lang.psi.elements.PhpPsiElement

/**
 * The PHP plug-in's visitor has many more visit methods; this stub has only these three.
 */
abstract class PhpElementVisitor : PsiElementVisitor() {
    open fun visitPhpElement(element: PhpPsiElement) = visitElement(element)
    open fun visitPhpNewExpression(expression: NewExpression) = visitPhpElement(expression)
    open fun visitPhpMethodReference(reference: MethodReference) = visitPhpElement(reference)
}
