// Stand-in for the XML support's tag-name provider: adds tag names to the completion of a tag's name.
package com.intellij.xml

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.psi.xml.XmlTag

interface XmlTagNameProvider {
    /** [prefix] is the namespace prefix typed before `:` in the tag's name ("" when none). */
    fun addTagNameVariants(elements: MutableList<LookupElement>, tag: XmlTag, prefix: String)
}
