// Stand-in for the IntelliJ Platform's text field: a plain Swing one.
package com.intellij.ui.components

import javax.swing.JTextField

open class JBTextField : JTextField()
