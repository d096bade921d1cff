// Stand-in for the XML support's attribute: `name="value"` in a start tag.
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;

public interface XmlAttribute extends PsiElement {
    String getName();

    /** The value without its quotes; null when the attribute has none. */
    String getValue();

    XmlAttributeValue getValueElement();
}
