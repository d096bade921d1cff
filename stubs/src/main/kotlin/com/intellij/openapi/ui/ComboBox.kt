// Stand-in for the IntelliJ Platform's combo box: a plain Swing combo box.
package com.intellij.openapi.ui

import javax.swing.JComboBox

open class ComboBox<E>(items: Array<E>) : JComboBox<E>(items)
