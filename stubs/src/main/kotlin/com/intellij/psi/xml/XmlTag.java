// Stand-in for the XML support's tag: an HTML/XML element of a Blade file, with its attributes and content.
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;

public interface XmlTag extends PsiElement {
    String getName();

    /** Renames the start tag and, where there is one, the end tag. */
    void setName(String name);

    XmlAttribute getAttribute(String name);
}
