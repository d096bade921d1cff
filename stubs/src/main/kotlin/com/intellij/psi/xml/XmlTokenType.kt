// Stand-in for the XML support's token and element types: the kinds of leaves and nodes of an XML tree.
package com.intellij.psi.xml

import com.intellij.psi.tree.IElementType

/**
 * Unlike the platform's XML types, these and XmlElementType's carry no language, so an XML element
 * reports its file's language.
 */
object XmlTokenType {
    @JvmField val XML_START_TAG_START = IElementType("XML_START_TAG_START", null)
    @JvmField val XML_END_TAG_START = IElementType("XML_END_TAG_START", null)
    @JvmField val XML_NAME = IElementType("XML_NAME", null)
    @JvmField val XML_TAG_END = IElementType("XML_TAG_END", null)
    @JvmField val XML_EMPTY_ELEMENT_END = IElementType("XML_EMPTY_ELEMENT_END", null)
    @JvmField val XML_EQ = IElementType("XML_EQ", null)
    @JvmField val XML_ATTRIBUTE_VALUE_START_DELIMITER = IElementType("XML_ATTRIBUTE_VALUE_START_DELIMITER", null)
    @JvmField val XML_ATTRIBUTE_VALUE_TOKEN = IElementType("XML_ATTRIBUTE_VALUE_TOKEN", null)
    @JvmField val XML_ATTRIBUTE_VALUE_END_DELIMITER = IElementType("XML_ATTRIBUTE_VALUE_END_DELIMITER", null)
    @JvmField val XML_DATA_CHARACTERS = IElementType("XML_DATA_CHARACTERS", null)
    @JvmField val XML_COMMENT_CHARACTERS = IElementType("XML_COMMENT_CHARACTERS", null)
}

object XmlElementType {
    @JvmField val XML_TAG = IElementType("XML_TAG", null)
    @JvmField val XML_ATTRIBUTE = IElementType("XML_ATTRIBUTE", null)
    @JvmField val XML_ATTRIBUTE_VALUE = IElementType("XML_ATTRIBUTE_VALUE", null)
}
