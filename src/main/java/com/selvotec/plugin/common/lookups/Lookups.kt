package com.selvotec.plugin.common.lookups

import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import javax.swing.Icon

/** A plain lookup: its text with an icon. */
class SimpleLookup(private val text: String, private val icon: Icon) : LookupElement() {
    /**
     * The text matched against what the user types.
     */
    override fun getLookupString(): String = text

    override fun renderElement(presentation: LookupElementPresentation) {
        // The list shows the text alone, with no tail.
        presentation.itemText = text
        presentation.icon = icon
    }
}

/**
 * A lookup that also inserts [after] and [afterCaret] behind its text, as `slot name="|"`: the
 * editor's caret goes between the two.
 */
class LookupWithTextAddition(private val text: String, private val after: String, private val afterCaret: String) : LookupElement() {
    override fun getLookupString(): String = text

    override fun renderElement(presentation: LookupElementPresentation) {
        presentation.itemText = text
        // Both parts are shown together as the tail, as they will be inserted.
        presentation.tailText = after + afterCaret
    }

    override fun handleInsert(context: InsertionContext) {
        // Both parts are inserted in one edit at the end of the lookup text.
        context.document.replaceString(context.tailOffset, context.tailOffset, after + afterCaret)
    }
}
