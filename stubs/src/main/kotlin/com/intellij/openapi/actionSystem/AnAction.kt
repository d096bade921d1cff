// Stand-in for the IntelliJ Platform's actions: an action has a text, a description and an icon, and
// runs with an event that carries the data context and the input event that triggered it.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.project.Project
import java.awt.event.InputEvent
import javax.swing.Icon

abstract class AnAction(val templateText: String?, val description: String?, val icon: Icon?) {
    constructor(text: String?) : this(text, null, null)

    abstract fun actionPerformed(event: AnActionEvent)

    open fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT
}

enum class ActionUpdateThread { EDT, BGT }

/** The context an action runs in: the project it acts on, if any. */
class DataContext(val project: Project? = null)

class AnActionEvent(val dataContext: DataContext, val inputEvent: InputEvent?) {
    val project: Project? get() = dataContext.project
}

/** A component that shows an action, such as a toolbar button. */
interface AnActionHolder
