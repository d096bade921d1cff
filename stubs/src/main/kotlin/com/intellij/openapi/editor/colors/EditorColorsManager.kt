// Stand-in for the IntelliJ Platform's color schemes: one default scheme that sets no colors of its
// own for any key, so every key shows in the scheme's default colors.
package com.intellij.openapi.editor.colors

import com.intellij.openapi.editor.markup.TextAttributes
import java.awt.Color

class EditorColorsManager {
    companion object {
        private val instance = EditorColorsManager()

        @JvmStatic
        fun getInstance(): EditorColorsManager = instance
    }

    val globalScheme = EditorColorsScheme()

    /** The scheme of a visible editor; there are no editors in the stand-in. */
    val activeVisibleScheme: EditorColorsScheme? get() = null
}

class EditorColorsScheme {
    val defaultForeground: Color = Color.BLACK
    val defaultBackground: Color = Color.WHITE

    fun getAttributes(key: TextAttributesKey, useDefaults: Boolean): TextAttributes = TextAttributes()
}
