// Stand-in for the PHP plug-in's interpreter picker: a combo box of the interpreters' names.
package com.jetbrains.php.run

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl
import java.awt.BorderLayout
import javax.swing.JComboBox
import javax.swing.JPanel

class PhpRunConfigurationInterpreterCombobox(private val project: Project, parent: Disposable?) : JPanel(BorderLayout()) {
    private val comboBox = JComboBox<String>()

    /** Allowed, nothing is chosen at first. */
    var isNoItemAllowed = true

    init {
        add(comboBox)
    }

    fun reset() {
        comboBox.removeAllItems()
        PhpInterpretersManagerImpl.getInstance(project).interpreters.forEach { comboBox.addItem(it.name) }
        comboBox.selectedIndex = if (isNoItemAllowed || comboBox.itemCount == 0) -1 else 0
    }

    fun getComboBox(): JComboBox<String> = comboBox

    val selectedItemName: String? get() = comboBox.selectedItem as String?
}
