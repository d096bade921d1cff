// Stand-in for the IntelliJ Platform's path field with a browse button (only its type is used).
package com.intellij.openapi.ui

/**
 * An empty panel here; the platform's holds a text field and a browse button.
 */
class TextFieldWithBrowseButton : javax.swing.JPanel()
