// Stand-in for the PHP plug-in's PHPDoc comment element: /** ... */ with its tags as child elements.
package com.jetbrains.php.lang.documentation.phpdoc.psi;

import com.intellij.psi.PsiComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

public interface PhpDocComment extends PhpPsiElement, PsiComment {
    /** The tags named [name], with the @ (e.g. "@property"). */
    PhpDocTag[] getTagElementsByName(String name);
}
