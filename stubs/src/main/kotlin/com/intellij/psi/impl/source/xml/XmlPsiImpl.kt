// Stand-in for the XML support's PSI classes: tags, attributes, values and tokens of a parsed tree.
package com.intellij.psi.impl.source.xml

import com.intellij.psi.impl.LeafPsiElement
import com.intellij.psi.impl.PsiElementBase
import com.intellij.psi.impl.PsiFileImpl
import com.intellij.psi.tree.IElementType
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.psi.xml.XmlElementType
import com.intellij.psi.xml.XmlTag
import com.intellij.psi.xml.XmlToken
import com.intellij.psi.xml.XmlTokenType

class XmlTokenImpl(type: IElementType) : LeafPsiElement(type), XmlToken {
    override fun getTokenType(): IElementType = elementType
}

private fun PsiElementBase.names() = allChildren.filter { it.elementType == XmlTokenType.XML_NAME }

class XmlTagImpl : PsiElementBase(XmlElementType.XML_TAG), XmlTag {
    override fun getName(): String = names().firstOrNull()?.text.orEmpty()

    override fun setName(name: String) {
        val file = containingFile as PsiFileImpl
        // Each edit moves the offsets after it, so the end tag's range is current when its turn comes.
        names().forEach { file.replaceText(it.textRange, name) }
    }

    override fun getAttribute(name: String): XmlAttribute? =
        allChildren.firstOrNull { it is XmlAttribute && it.name == name } as XmlAttribute?
}

class XmlAttributeImpl : PsiElementBase(XmlElementType.XML_ATTRIBUTE), XmlAttribute {
    override fun getName(): String = names().firstOrNull()?.text.orEmpty()

    override fun getValueElement(): XmlAttributeValue? = allChildren.firstOrNull { it is XmlAttributeValue } as XmlAttributeValue?

    override fun getValue(): String? = (valueElement as PsiElementBase?)?.allChildren
        ?.filter { it.elementType != XmlTokenType.XML_ATTRIBUTE_VALUE_START_DELIMITER && it.elementType != XmlTokenType.XML_ATTRIBUTE_VALUE_END_DELIMITER }
        ?.joinToString("") { it.text }
}

class XmlAttributeValueImpl : PsiElementBase(XmlElementType.XML_ATTRIBUTE_VALUE), XmlAttributeValue
