// Stand-in for the IntelliJ Platform's popups: an action group popup is a Swing popup menu with one
// item per action.
package com.intellij.openapi.ui.popup

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.util.Condition
import com.intellij.ui.awt.RelativePoint
import java.awt.KeyboardFocusManager
import javax.swing.JMenuItem
import javax.swing.JPopupMenu

class JBPopupFactory {
    companion object {
        private val instance = JBPopupFactory()

        @JvmStatic
        fun getInstance(): JBPopupFactory = instance
    }

    fun createActionGroupPopup(
        title: String?,
        actionGroup: ActionGroup,
        dataContext: DataContext,
        showNumbers: Boolean,
        showDisabledActions: Boolean,
        honorActionMnemonics: Boolean,
        disposeCallback: Runnable?,
        maxRowCount: Int,
        preselectActionCondition: Condition<in AnAction>?,
    ): ListPopup {
        val menu = JPopupMenu(title)
        for (action in actionGroup.children) {
            if (action == null) {
                menu.addSeparator()
                continue
            }
            menu.add(JMenuItem(action.templateText, action.icon).apply {
                toolTipText = action.description
                addActionListener { action.actionPerformed(AnActionEvent(dataContext, null)) }
            })
        }
        return ListPopup(menu)
    }
}

class ListPopup(private val menu: JPopupMenu) {
    fun show(point: RelativePoint) = menu.show(point.component, point.point.x, point.point.y)

    fun showInFocusCenter() {
        val owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().focusOwner ?: return
        menu.show(owner, owner.width / 2, owner.height / 2)
    }
}
