// Stand-in for the IDE running an action the user picks (the launcher's `action` command): a dialog
// the action opens is filled from the arguments and confirmed, as the user would.
package com.intellij.idea

import com.intellij.database.dataSource.LocalDataSourceManager
import com.intellij.ide.util.gotoByName.ChooseByNamePopup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import java.awt.GraphicsEnvironment
import java.io.File
import java.io.PrintStream
import java.awt.event.ActionEvent
import javax.swing.Action
import javax.swing.JCheckBox
import javax.swing.JComboBox
import javax.swing.JLabel
import javax.swing.text.JTextComponent

/**
 * Runs the registered action [id]; a dialog it opens gets [values] and OK (none: it is shown, or
 * cancelled without a display). Prints each such dialog, then the files created with their text.
 */
fun performAction(project: Project, id: String, values: List<String>, out: PrintStream): Int {
    val action = ActionManager.getInstance().getAction(id)
    if (action == null) {
        out.println("no action $id")
        return 1
    }
    val root = File(project.baseDir.path)
    val before = root.walk().filter { it.isFile }.toSet()
    val answer = DialogWrapper.answer
    // Without values a dialog is the user's to fill: in a window where there is a display.
    DialogWrapper.answer = if (values.isEmpty() && !GraphicsEnvironment.isHeadless()) answer else { dialog ->
        fill(dialog, values, out)
        out.println("dialog \"${dialog.title}\": ${if (values.isEmpty()) "cancelled" else "OK"}")
        out.print(componentTree(dialog.contentPane))
        values.isNotEmpty()
    }
    ChooseByNamePopup.typed = values.firstOrNull { '=' !in it }
    try {
        action.actionPerformed(AnActionEvent(DataContext(project), null))
    } finally {
        DialogWrapper.answer = answer
        ChooseByNamePopup.typed = null
    }
    val created = root.walk().filter { it.isFile && it !in before }.sorted().toList()
    out.println("${created.size} created file(s)")
    for (file in created) {
        out.println("--- ${file.relativeTo(root).invariantSeparatorsPath}")
        out.print(file.readText())
    }
    LocalDataSourceManager.getInstance(project).dataSources.forEach {
        out.println("data source ${it.name}: ${it.url} user ${it.username} driver ${it.driverClass}")
    }
    return 0
}

/**
 * A bare value presses the left button of that name, else goes into the first text field; `LABEL=VALUE`
 * goes into the field of the label `LABEL` (or `LABEL:`), or ticks (true) or clears the check box `LABEL`.
 */
private fun fill(dialog: DialogWrapper, values: List<String>, out: PrintStream) {
    for (value in values) {
        // Pressing a button may add rows, so each value looks at the dialog anew.
        val components = descendants(dialog.contentPane)
        val button = dialog.leftSideActions.firstOrNull { it.getValue(Action.NAME) == value }
        val label = value.substringBefore('=', "")
        // A check box is named by its text (markup left out), or by the text's first word.
        val checkBox = components.filterIsInstance<JCheckBox>().firstOrNull { box ->
            label.isNotEmpty() && box.text.replace(Regex("<[^>]*>"), "").let { it == label || it.startsWith("$label ") }
        }
        if (button != null || checkBox != null) {
            button?.actionPerformed(ActionEvent(dialog, ActionEvent.ACTION_PERFORMED, value))
            if (checkBox != null && checkBox.isSelected != value.substringAfter('=').toBoolean()) checkBox.doClick(0)
            continue
        }
        val target = if (label.isEmpty()) components.firstOrNull { it is JTextComponent }
        else components.filterIsInstance<JLabel>().firstOrNull { it.text.trimEnd(':') == label }?.labelFor
        val text = value.substringAfter('=')
        when (val field = target?.let { descendants(it) }?.firstOrNull { it is JTextComponent || it is JComboBox<*> }) {
            is JTextComponent -> field.text = text
            is JComboBox<*> -> (0 until field.itemCount).firstOrNull { field.getItemAt(it).toString() == text }
                ?.let { field.selectedIndex = it } ?: out.println("no choice \"$text\" in \"$label\"")
            else -> out.println("no field for $value")
        }
    }
}
