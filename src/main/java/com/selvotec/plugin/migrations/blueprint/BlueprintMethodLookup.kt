package com.selvotec.plugin.migrations.blueprint

import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.jetbrains.php.lang.psi.elements.Method

/**
 * A Blueprint method typed bare in a Schema closure: it matches by the method's name and
 * replaces the typed word with the call on the closure's variable, `$table->string()`.
 */
class BlueprintMethodLookup(private val method: Method, private val varName: String) : LookupElement() {
    /**
     * A method without a name gives an empty lookup string.
     */
    override fun getLookupString(): String = method.name.orEmpty()

    override fun getObject(): Any = method

    override fun renderElement(presentation: LookupElementPresentation) {
        presentation.itemText = "\$$varName->$lookupString()"
        presentation.typeText = "Blueprint"
    }

    override fun handleInsert(context: InsertionContext) {
        // The whole typed word is replaced, so `string` on `$table` becomes `$table->string()`.
        context.document.replaceString(context.startOffset, context.tailOffset, "\$$varName->$lookupString()")
    }
}
