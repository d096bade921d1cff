// Stand-in for the IntelliJ Platform's lookup builder: an immutable lookup item with its texts.
package com.intellij.codeInsight.lookup

import javax.swing.Icon

class LookupElementBuilder private constructor(
    private val lookupObject: Any,
    private val lookupString: String,
    private val tailText: String? = null,
    private val typeText: String? = null,
    private val icon: Icon? = null,
) : LookupElement() {
    companion object {
        @JvmStatic
        fun create(lookupString: String) = LookupElementBuilder(lookupString, lookupString)

        @JvmStatic
        fun create(lookupObject: Any, lookupString: String) = LookupElementBuilder(lookupObject, lookupString)
    }

    override fun getLookupString(): String = lookupString
    override fun getObject(): Any = lookupObject

    fun withTailText(text: String?) = LookupElementBuilder(lookupObject, lookupString, text, typeText, icon)
    fun withTypeText(text: String?) = LookupElementBuilder(lookupObject, lookupString, tailText, text, icon)
    fun withIcon(icon: Icon?) = LookupElementBuilder(lookupObject, lookupString, tailText, typeText, icon)

    override fun renderElement(presentation: LookupElementPresentation) {
        presentation.itemText = lookupString
        presentation.tailText = tailText
        presentation.typeText = typeText
        presentation.icon = icon
    }
}
