package com.selvotec.plugin.common.lookups

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import javax.swing.Icon

/** A plain lookup item: the string with an icon that tells its kind. */
class SimpleLookup(private val value: String, private val icon: Icon?) : LookupElement() {
    override fun getLookupString(): String = value

    override fun renderElement(presentation: LookupElementPresentation) {
        presentation.itemText = value
        presentation.icon = icon
    }
}
