package com.lorlalin.plugin_pack.container

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import javax.swing.Action
import javax.swing.JComponent

/**
 * A dialog around the form [content] builds; OK saves the form first, so the editors' values are
 * in place when [showAndGet] returns. [dimensionKey] names the dialog's remembered size in the host.
 */
class ContainerizedDialog(
    project: Project?,
    title: String,
    @Suppress("unused") private val dimensionKey: String,
    private val showCancel: Boolean,
    okText: String,
    cancelText: String,
    content: () -> FormContainer,
) : DialogWrapper(project) {
    /**
     * Declared above the init block so the container exists when init() asks createCenterPanel for
     * its panel.
     */
    private val container = content()

    init {
        this.title = title
        setOKButtonText(okText)
        setCancelButtonText(cancelText)
        // init() builds the dialog's panel and actions, so it runs after the title and button
        // texts are set.
        init()
    }

    override fun createCenterPanel(): JComponent = container.panel

    /**
     * Without Cancel, OK is the only way out through the buttons, and it always saves.
     */
    override fun createActions(): Array<Action> = if (showCancel) arrayOf(okAction, cancelAction) else arrayOf(okAction)

    override fun doOKAction() {
        container.save()
        super.doOKAction()
    }
}
