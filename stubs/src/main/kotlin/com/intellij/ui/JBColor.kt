// Stand-in for the IntelliJ Platform's theme-aware color: the light theme's color.
package com.intellij.ui

import java.awt.Color

open class JBColor(regular: Color, dark: Color) : Color(regular.rgb, true) {
    companion object {
        @JvmField val ORANGE = JBColor(Color(0xF2, 0x94, 0x1B), Color(0xE6, 0x9D, 0x41))
        @JvmField val GRAY = JBColor(Color.GRAY, Color.GRAY)
        @JvmField val BLUE = JBColor(Color(0x28, 0x5C, 0xC4), Color(0x58, 0x9D, 0xF6))
    }
}
