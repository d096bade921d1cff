// Stand-in for the IntelliJ Platform's language-independent highlighting keys.
package com.intellij.openapi.editor

import com.intellij.openapi.editor.colors.TextAttributesKey

object DefaultLanguageHighlighterColors {
    @JvmField
    val COMMA: TextAttributesKey = TextAttributesKey.createTextAttributesKey("DEFAULT_COMMA")
}
