// Stand-in for the IntelliJ Platform's popups: an action group popup is a Swing popup menu with one
// item per action; a list popup has one item per value of its step, or takes [ListPopup.answer]'s pick.
package com.intellij.openapi.ui.popup

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Condition
import com.intellij.ui.awt.RelativePoint
import java.awt.GraphicsEnvironment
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

    /**
     * The flags, row limit, preselection and dispose callback are ignored here; the platform
     * honours them and runs the callback when the popup closes.
     */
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

    fun <T> createListPopup(step: ListPopupStep<T>): ListPopup {
        val menu = JPopupMenu(step.getTitle())
        val popup = ListPopup(menu, step)
        step.getValues().forEachIndexed { index, value ->
            menu.add(JMenuItem(step.getTextFor(value), step.getIconFor(value)).apply { addActionListener { popup.choose(index) } })
        }
        return popup
    }

    /** Just under the component. */
    fun guessBestPopupLocation(component: JComponent): RelativePoint = RelativePoint(component, Point(0, component.height))
}

class ListPopup(private val menu: JPopupMenu, private val step: ListPopupStep<*>? = null) {
    companion object {
        /** Where no popup is shown (the launcher), picks the index of the value to choose in a list step. */
        @JvmStatic
        var answer: ((ListPopupStep<*>) -> Int)? = null
    }

    private var editor: Editor? = null

    fun showInBestPositionFor(editor: Editor) {
        this.editor = editor
        val answer = answer
        when {
            step != null && answer != null -> choose(answer(step))
            GraphicsEnvironment.isHeadless() -> println("popup \"${step?.getTitle()}\" needs a display: cancelled")
            else -> showInFocusCenter()
        }
    }

    /** Chooses the value at [index] (none when out of range); a next step opens as the next popup. */
    fun choose(index: Int) {
        @Suppress("UNCHECKED_CAST")
        val step = step as ListPopupStep<Any?>
        if (index !in step.getValues().indices) return
        val next = step.onChosen(step.getValues()[index], true)
        if (next is ListPopupStep<*>) JBPopupFactory.getInstance().createListPopup(next).showInBestPositionFor(editor!!)
    }

    fun show(point: RelativePoint) = menu.show(point.component, point.point.x, point.point.y)

    fun showInFocusCenter() {
        val owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().focusOwner ?: return
        menu.show(owner, owner.width / 2, owner.height / 2)
    }
}
