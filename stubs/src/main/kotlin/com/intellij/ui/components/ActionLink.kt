// Stand-in for the IntelliJ Platform's link button: a plain Swing button that runs its action.
package com.intellij.ui.components

import java.awt.event.ActionEvent
import javax.swing.JButton

class ActionLink(text: String, perform: (ActionEvent) -> Unit) : JButton(text) {
    init {
        addActionListener { perform(it) }
    }
}
