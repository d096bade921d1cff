// Stand-in for the IntelliJ Platform's lookup builder: an immutable lookup item with its texts.
package com.intellij.codeInsight.lookup

class LookupElementBuilder private constructor(
    private val lookupObject: Any,
    private val lookupString: String,
    private val typeText: String? = null,
    private val tailText: String? = null,
) : LookupElement() {
    companion object {
        @JvmStatic
        fun create(lookupString: String) = LookupElementBuilder(lookupString, lookupString)

        @JvmStatic
        fun create(lookupObject: Any, lookupString: String) = LookupElementBuilder(lookupObject, lookupString)
    }

    override fun getLookupString(): String = lookupString
    override fun getObject(): Any = lookupObject

    fun withTypeText(text: String?) = LookupElementBuilder(lookupObject, lookupString, text, tailText)

    fun withTailText(text: String?) = LookupElementBuilder(lookupObject, lookupString, typeText, text)

    override fun renderElement(presentation: LookupElementPresentation) {
        presentation.itemText = lookupString
        presentation.typeText = typeText
        presentation.tailText = tailText
    }
}
