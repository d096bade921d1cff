package com.selvotec.plugin.common.lookups

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import javax.swing.Icon

/** A plain lookup item: [text] with an [icon]. */
class SimpleLookup(private val text: String, private val icon: Icon) : LookupElement() {
    override fun getLookupString(): String = text

    override fun renderElement(presentation: LookupElementPresentation) {
        presentation.itemText = text
        presentation.icon = icon
    }
}
