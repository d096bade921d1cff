/*
 * A panel wrapping the PHP interpreter combobox. It tracks the interpreter picked there and tells
 * registered listeners its name. Each combobox selection is turned into a name lookup. The result
 * is stored in chosen, and listeners are then called with the resolved name, or with null.
 */
package com.selvotec.plugin.wizard

import com.intellij.openapi.project.Project
import com.jetbrains.php.config.interpreters.PhpInterpreter
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl
import com.jetbrains.php.run.PhpRunConfigurationInterpreterCombobox
import com.selvotec.plugin.common.threading.runReadActionFinishInEdt
import javax.swing.BoxLayout
import javax.swing.JPanel

class PhpInterpreterSelector(private val project: Project) : JPanel() {
    /**
     * Stays null before the first lookup finishes, when nothing is selected, or when the name
     * matches no interpreter.
     */
    private var chosen: PhpInterpreter? = null

    /** Declared before init, which reports the interpreter that reset() selects. */
    private val changeListeners = mutableListOf<(selectedInterpreter: String?) -> Unit>()

    init {
        layout = BoxLayout(this, BoxLayout.X_AXIS)

        add(getCombobox())
    }

    // Private, so that a listener's own fireStateChanged() (the peer's) is not taken for this one.
    private fun fireStateChanged(selectedInterpreter: String? = null) {
        changeListeners.forEach {
            it.invoke(selectedInterpreter)
        }
    }

    fun addChangeListener(listener: (String?) -> Unit) {
        changeListeners.add(listener)
    }

    /**
     * Reads the last resolved value and does not wait for a lookup still in progress.
     */
    val interpreter: PhpInterpreter? get() = chosen

    private fun findInterpreter(name: String): PhpInterpreter? {
        return PhpInterpretersManagerImpl.getInstance(project).findInterpreter(name)
    }

    /**
     * With no selection, chosen is cleared and listeners get null at once, with no lookup.
     */
    private fun queueChange(selectedItemName: String? = null) {
        if (selectedItemName == null) {
            chosen = null
            fireStateChanged()

            return
        }

        // The lookup is passed to runReadActionFinishInEdt, and the second block stores its result
        // and notifies listeners. An unknown name therefore reaches listeners as null.
        runReadActionFinishInEdt({
            findInterpreter(selectedItemName)
        }, {
            chosen = it
            fireStateChanged(chosen?.name)
        })
    }

    private fun getCombobox(): PhpRunConfigurationInterpreterCombobox {
        val selector = PhpRunConfigurationInterpreterCombobox(project, null)
        selector.isNoItemAllowed = false
        selector.reset()
        selector.getComboBox().addActionListener {
            queueChange(selector.selectedItemName)
        }
        // reset() selected before the listener was added, so its choice is reported here.
        queueChange(selector.selectedItemName)

        return selector
    }
}
