// Stand-in for the IntelliJ Platform's label: a plain Swing label.
package com.intellij.ui.components

import javax.swing.JLabel

open class JBLabel(text: String = "") : JLabel(text)
