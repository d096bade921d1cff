package com.lorlalin.plugin_pack.container.editors.multipleStrings

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.components.JBList
import com.intellij.ui.components.JBScrollPane
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.ui.TextValidator
import java.awt.BorderLayout
import javax.swing.DefaultListModel
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JPanel

/**
 * Edits a list of strings titled [pluralTitle]: Add and Edit ask for one entry through [stringEdit]
 * (null means cancelled), Remove drops the selected one. [parent] is the form it opens over.
 */
class MultipleStringsDialog(
    @Suppress("UNUSED_PARAMETER") parent: FormContainer,
    private val project: Project?,
    private val values: List<String>,
    private val validator: TextValidator,
    private val singleTitle: String,
    pluralTitle: String,
    private val stringEdit: MultipleStringContainerEditor.StringEdit,
) : DialogWrapper(project) {
    /**
     * The list edits a copy; values itself stays as it was and is what Cancel returns.
     */
    private val model = DefaultListModel<String>().apply { values.forEach(::addElement) }
    private val list = JBList(model)

    init {
        title = pluralTitle
        init()
    }

    override fun createCenterPanel(): JComponent = JPanel(BorderLayout()).apply {
        add(JBScrollPane(list), BorderLayout.CENTER)
        add(JPanel().apply {
            // A new entry starts from an empty string; a cancelled edit adds nothing.
            add(button("Add") { edit("")?.let(model::addElement) })
            // Replaces the entry at its index; with no selection, or on cancel, the list stays as
            // it is.
            add(button("Edit") { selected()?.let { index -> edit(model[index])?.let { model[index] = it } } })
            // DefaultListModel.remove takes the index here, so exactly the selected row goes.
            add(button("Remove") { selected()?.let(model::remove) })
        }, BorderLayout.SOUTH)
    }

    /**
     * JList reports -1 when nothing is selected; that becomes null, so the buttons do nothing.
     */
    private fun selected(): Int? = list.selectedIndex.takeIf { it >= 0 }

    private fun edit(s: String): String? = stringEdit.edit(s, project, validator, singleTitle)

    private fun button(text: String, run: () -> Unit) = JButton(text).apply { addActionListener { run() } }

    /** The edited list on OK; on Cancel the list it started from, since the caller takes the result either way. */
    fun showAndGetValue(): List<String> = if (showAndGet()) model.elements().toList() else values
}
