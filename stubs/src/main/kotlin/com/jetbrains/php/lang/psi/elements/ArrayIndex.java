// Stand-in for the PHP plug-in's index part [..] of an array access.
package com.jetbrains.php.lang.psi.elements;

public interface ArrayIndex extends PhpPsiElement {
}
