// Stand-in for the XML support's attribute value: the quoted value of an attribute.
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;

public interface XmlAttributeValue extends PsiElement {
}
