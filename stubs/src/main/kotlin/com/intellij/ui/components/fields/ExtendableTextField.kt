// Stand-in for the IntelliJ Platform's text field with extensions (icons, buttons): a plain Swing text field.
package com.intellij.ui.components.fields

import javax.swing.JTextField

open class ExtendableTextField(text: String) : JTextField(text)
