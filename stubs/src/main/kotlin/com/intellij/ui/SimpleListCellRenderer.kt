// Stand-in for the IntelliJ Platform's list renderer: a label that a lambda fills for each value.
package com.intellij.ui

import com.intellij.ui.components.JBLabel
import java.awt.Component
import javax.swing.JList
import javax.swing.ListCellRenderer

abstract class SimpleListCellRenderer<T> : JBLabel(), ListCellRenderer<T> {
    fun interface Customizer<T> {
        fun customize(label: JBLabel, value: T?, index: Int)
    }

    companion object {
        @JvmStatic
        fun <T> create(customizer: Customizer<T>): SimpleListCellRenderer<T> = object : SimpleListCellRenderer<T>() {
            override fun customize(list: JList<out T>, value: T?, index: Int, selected: Boolean, hasFocus: Boolean) =
                customizer.customize(this, value, index)
        }
    }

    abstract fun customize(list: JList<out T>, value: T?, index: Int, selected: Boolean, hasFocus: Boolean)

    override fun getListCellRendererComponent(
        list: JList<out T>, value: T?, index: Int, selected: Boolean, hasFocus: Boolean
    ): Component {
        text = ""
        icon = null
        isOpaque = true
        background = if (selected) list.selectionBackground else list.background
        foreground = if (selected) list.selectionForeground else list.foreground
        customize(list, value, index, selected, hasFocus)
        return this
    }
}
