package com.selvotec.plugin.common.ui

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper

/**
 * A dialog whose place and size the IDE remembers under [key]; its height still follows the content
 * after `pack()`. [dialogProject] lets the dialog's actions reach the project.
 */
abstract class PositionAndWidthBasedDialog(val dialogProject: Project?, private val key: String) : DialogWrapper(dialogProject) {
    /**
     * Prefixed so this plugin's saved sizes do not clash with other keys in the shared dimension
     * store.
     */
    override fun getDimensionServiceKey(): String = "selvotec.$key"
}
