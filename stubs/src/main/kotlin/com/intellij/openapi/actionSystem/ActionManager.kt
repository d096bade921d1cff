// Stand-in for the IntelliJ Platform's action manager: finds the actions plugin.xml registers and
// builds toolbars of plain Swing buttons that run their actions when pressed.
package com.intellij.openapi.actionSystem

import com.intellij.ide.plugins.PluginManager
import java.awt.EventQueue
import java.awt.FlowLayout
import java.awt.event.InputEvent
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JSeparator
import javax.swing.SwingConstants

class ActionManager {
    companion object {
        private val instance = ActionManager()

        @JvmStatic
        fun getInstance(): ActionManager = instance
    }

    /** The action plugin.xml registers as `<action id=[id] class=…>`. */
    fun getAction(id: String): AnAction? =
        PluginManager.actions[id]?.get("class")?.let { PluginManager.newInstance(it) as? AnAction }

    /**
     * [place] is ignored, and the buttons are built once, so later changes to the group never
     * show, unlike the platform's toolbars.
     */
    fun createActionToolbar(place: String, group: ActionGroup, horizontal: Boolean): ActionToolbar =
        ActionToolbar(group, horizontal)
}

class ActionToolbar(group: ActionGroup, horizontal: Boolean) {
    /** The component the actions act on; the stand-in's data context carries nothing from it. */
    var targetComponent: JComponent? = null

    val component: JComponent = JPanel(FlowLayout(FlowLayout.LEFT, 0, 0)).apply {
        for (action in group.children) {
            add(if (action == null) JSeparator(if (horizontal) SwingConstants.VERTICAL else SwingConstants.HORIZONTAL) else ActionButton(action))
        }
    }

    /** An icon button; the AWT event that pressed it (a mouse click) becomes the action's input event. */
    private inner class ActionButton(action: AnAction) : JButton(action.icon), AnActionHolder {
        init {
            toolTipText = action.templateText
            addActionListener {
                action.actionPerformed(AnActionEvent(DataContext(), EventQueue.getCurrentEvent() as? InputEvent))
            }
        }
    }
}
