// Stand-in for the IntelliJ Platform's empty border: a Swing empty border.
package com.intellij.util.ui

import javax.swing.border.EmptyBorder

class JBEmptyBorder(top: Int, left: Int, bottom: Int, right: Int) : EmptyBorder(top, left, bottom, right)
