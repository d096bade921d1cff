// Stand-in for the IntelliJ Platform's action groups: an ordered list of actions and separators.
package com.intellij.openapi.actionSystem

abstract class ActionGroup {
    /** The group's actions in order; null stands for a separator. */
    abstract val children: List<AnAction?>
}

class DefaultActionGroup : ActionGroup() {
    override val children = mutableListOf<AnAction?>()

    fun add(action: AnAction) {
        children.add(action)
    }

    fun addSeparator() {
        // The platform adds a Separator instead.
        children.add(null)
    }
}
