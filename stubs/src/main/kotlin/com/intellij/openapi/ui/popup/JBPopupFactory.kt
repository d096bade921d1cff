// Stand-in for the IntelliJ Platform's popups: an action group or list popup is a Swing popup menu
// with one item per action or value.
package com.intellij.openapi.ui.popup

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.util.Condition
import com.intellij.ui.awt.RelativePoint
import java.awt.KeyboardFocusManager
import java.awt.Point
import javax.swing.JComponent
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

    /** A list popup is a popup menu with one item per value; choosing one tells the step. */
    fun <T> createListPopup(step: ListPopupStep<T>): ListPopup {
        val menu = JPopupMenu(step.title)
        for (value in step.values) {
            menu.add(JMenuItem(step.getTextFor(value)).apply { addActionListener { step.onChosen(value, true) } })
        }
        return ListPopup(menu)
    }

    /** Just under the component. */
    fun guessBestPopupLocation(component: JComponent): RelativePoint = RelativePoint(component, Point(0, component.height))
}

class ListPopup(private val menu: JPopupMenu) {
    fun show(point: RelativePoint) = menu.show(point.component, point.point.x, point.point.y)

    fun showInFocusCenter() {
        val owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().focusOwner ?: return
        menu.show(owner, owner.width / 2, owner.height / 2)
    }
}
