package com.lorlalin.plugin_pack.ui

import com.intellij.openapi.ui.ComboBox

/** A choice of a combo box, shown by its label. */
class ComboBoxItem<T>(val value: T, private val label: String) {
    /**
     * The combo box renders items through toString, so this label is what the user sees.
     */
    override fun toString(): String = label
}

/** A combo box over fixed (value, label) choices. */
class ComboBoxItems<T>(items: List<Pair<T, String>>) {
    val comboBox = ComboBox(items.map { ComboBoxItem(it.first, it.second) }.toTypedArray())

    /** Selects the choice of [value]; a value that is no choice leaves the selection as it is. */
    fun reset(value: T?) {
        (0 until comboBox.itemCount).firstOrNull { comboBox.getItemAt(it).value == value }?.let { comboBox.selectedIndex = it }
    }

    /**
     * Null when nothing is selected (index -1).
     */
    fun selected(): T? = comboBox.selectedIndex.takeIf { it >= 0 }?.let { comboBox.getItemAt(it).value }
}
