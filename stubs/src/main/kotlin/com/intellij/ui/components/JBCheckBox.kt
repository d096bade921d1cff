// Stand-in for the IntelliJ Platform's check box: a plain Swing check box.
package com.intellij.ui.components

import javax.swing.JCheckBox

open class JBCheckBox(text: String?, selected: Boolean = false) : JCheckBox(text, selected)
