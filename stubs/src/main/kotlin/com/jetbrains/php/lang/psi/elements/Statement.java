// Stand-in for the PHP plug-in's statement element.
package com.jetbrains.php.lang.psi.elements;

public interface Statement extends PhpPsiElement {
}
