// Stand-in for the PHP plug-in's type provider extension: plug-ins add types to PHP elements; the stand-in's call typing asks them directly.
package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

/**
 * The PHP plug-in's interface also declares getKey, complete and getBySignature; this stub has
 * only getType.
 */
public interface PhpTypeProvider4 {
    ExtensionPointName<PhpTypeProvider4> EP_NAME = new ExtensionPointName<>("com.jetbrains.php.typeProvider4");

    /** The type this provider adds to the element; null when it has nothing to say. */
    PhpType getType(PsiElement element);
}
