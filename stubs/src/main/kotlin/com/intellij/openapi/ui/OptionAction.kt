// Stand-in for the IntelliJ Platform's option button action: a dialog button with a drop-down of more actions.
package com.intellij.openapi.ui

import javax.swing.Action

interface OptionAction : Action {
    fun getOptions(): Array<Action>
}
