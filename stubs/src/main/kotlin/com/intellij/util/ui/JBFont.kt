// Stand-in for the IntelliJ Platform's font: a Swing font with the derivations the UI asks for.
package com.intellij.util.ui

import java.awt.Font

class JBFont(font: Font) : Font(font) {
    fun asBold(): JBFont = JBFont(deriveFont(BOLD))
    fun asPlain(): JBFont = JBFont(deriveFont(PLAIN))
    fun biggerOn(points: Float): JBFont = JBFont(deriveFont(size2D + points))
}
