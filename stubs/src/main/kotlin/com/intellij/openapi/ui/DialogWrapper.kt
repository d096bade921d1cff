// Stand-in for the IntelliJ Platform's dialog: a modal Swing dialog with OK and Cancel around the
// subclass's center panel. Where no window can be shown, [DialogWrapper.answer] answers it.
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project
import java.awt.BorderLayout
import java.awt.FlowLayout
import java.awt.GraphicsEnvironment
import java.awt.event.ActionEvent
import javax.swing.AbstractAction
import javax.swing.Action
import javax.swing.BorderFactory
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JPanel

abstract class DialogWrapper(project: Project?) {
    companion object {
        private const val OK_EXIT_CODE = 0
        private const val CANCEL_EXIT_CODE = 1

        /**
         * Stands for the user of a dialog that gets no window (tests, or no display): it gets the
         * dialog, may edit the fields of its [contentPane], and returns true for OK. Unset, such a
         * dialog is cancelled.
         */
        @JvmStatic
        var answer: ((DialogWrapper) -> Boolean)? = null
    }

    var title: String = ""
    private var exitCode: Int = CANCEL_EXIT_CODE

    private var centerPanel: JComponent? = null
    private var window: JDialog? = null

    /** The center panel the subclass built in [init]. */
    val contentPane: JComponent get() = centerPanel ?: error("init() was not called")

    protected abstract fun createCenterPanel(): JComponent?

    /** The error of the entered values, or null when OK may close the dialog. */
    protected open fun doValidate(): ValidationInfo? = null

    protected open fun getPreferredFocusedComponent(): JComponent? = null

    /** The host remembers the dialog's place and size under this key; the stand-in places it anew. */
    protected open fun getDimensionServiceKey(): String? = null

    /** Sizes the window to its content; the stand-in's window is sized when shown. */
    fun pack() {
        window?.pack()
    }

    /** The host shows the error under its field; here it is printed, and the dialog stays open. */
    private fun valid(): Boolean {
        val error = doValidate() ?: return true
        println("dialog \"$title\": ${error.message}")
        return false
    }

    protected fun init() {
        centerPanel = createCenterPanel() ?: JPanel()
    }

    protected open fun doOKAction() = close(OK_EXIT_CODE)

    protected val okAction: Action = action("OK") { if (valid()) doOKAction() }
    protected val cancelAction: Action = action("Cancel") { close(CANCEL_EXIT_CODE) }

    /** The OK button; a dialog may give its own (a runner choice, say). */
    protected open fun getOKAction(): Action = okAction

    /** The buttons on the left, such as a dialog's extra tools. */
    protected open fun createLeftSideActions(): Array<Action> = emptyArray()

    /** Made once, as the host makes the buttons once; the launcher presses them by name. */
    val leftSideActions: Array<Action> by lazy { createLeftSideActions() }

    protected fun setOKButtonText(text: String) = okAction.putValue(Action.NAME, text)

    protected fun setCancelButtonText(text: String) = cancelAction.putValue(Action.NAME, text)

    /** The buttons under the center panel. */
    protected open fun createActions(): Array<Action> = arrayOf(getOKAction(), cancelAction)

    private fun action(text: String, run: () -> Unit): Action = object : AbstractAction(text) {
        override fun actionPerformed(e: ActionEvent?) = run()
    }

    private fun close(exitCode: Int) {
        this.exitCode = exitCode
        window?.dispose()
    }

    fun showAndGet(): Boolean {
        val answer = answer
        when {
            // The answer presses the OK button, which the user cannot press while it is disabled.
            answer != null -> getOKAction().let { if (answer(this) && it.isEnabled) it.actionPerformed(ActionEvent(this, ActionEvent.ACTION_PERFORMED, null)) else close(CANCEL_EXIT_CODE) }
            GraphicsEnvironment.isHeadless() -> {
                println("dialog \"$title\" needs a display: cancelled")
                close(CANCEL_EXIT_CODE)
            }
            else -> showWindow()
        }
        return exitCode == OK_EXIT_CODE
    }

    private fun showWindow() {
        // No owner window, where the platform parents the dialog to the project's frame.
        val dialog = JDialog(null as java.awt.Frame?, title, true)
        window = dialog
        // All buttons, left-side ones too, share one right-aligned row; the platform puts
        // left-side actions at the left edge.
        val buttons = JPanel(FlowLayout(FlowLayout.RIGHT)).apply {
            // An option button's options show as buttons beside it.
            (leftSideActions + createActions().flatMap { listOf(it) + ((it as? OptionAction)?.getOptions() ?: emptyArray()) }).forEach { add(JButton(it)) }
        }
        dialog.contentPane = JPanel(BorderLayout()).apply {
            border = BorderFactory.createEmptyBorder(12, 12, 8, 12)
            add(contentPane, BorderLayout.CENTER)
            add(buttons, BorderLayout.SOUTH)
        }
        dialog.pack()
        dialog.setLocationRelativeTo(null)
        dialog.isVisible = true
    }
}
