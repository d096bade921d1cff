// Stand-in for the XML support's token: a leaf of an XML tree (tag names, delimiters, text).
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

public interface XmlToken extends PsiElement {
    IElementType getTokenType();
}
