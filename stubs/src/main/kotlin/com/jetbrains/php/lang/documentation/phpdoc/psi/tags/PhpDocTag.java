// Stand-in for the PHP plug-in's PHPDoc tag element: @name and the rest of its line.
package com.jetbrains.php.lang.documentation.phpdoc.psi.tags;

import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;

public interface PhpDocTag extends PhpPsiElement, PhpTypedElement {
    /** The tag name with the @, e.g. "@property-read". */
    String getName();
}
