// Stand-in for the IntelliJ Platform's text field and check box: plain Swing ones.
package com.intellij.ui.components

import javax.swing.JCheckBox
import javax.swing.JTextField

open class JBTextField : JTextField()

open class JBCheckBox(text: String, selected: Boolean = false) : JCheckBox(text, selected)
