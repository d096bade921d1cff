// Stand-in for the IntelliJ Platform's tool window contents: named components in a list.
package com.intellij.ui.content

import javax.swing.JComponent

class Content(val component: JComponent, val displayName: String?)

class ContentManager {
    private val list = mutableListOf<Content>()
    val contents: Array<Content> get() = list.toTypedArray()

    fun addContent(content: Content) {
        list.add(content)
    }

    /** The stand-in shows no tabs, so there is nothing to bring forward. */
    fun setSelectedContent(content: Content) {}
}

class ContentFactory {
    companion object {
        private val instance = ContentFactory()

        @JvmStatic
        fun getInstance(): ContentFactory = instance
    }

    fun createContent(component: JComponent, displayName: String?, isLockable: Boolean) = Content(component, displayName)
}
