// Stand-in for the IntelliJ Platform's write command: runs the computation at once, as one undoable
// command named [commandName] in the host; there is no undo here.
package com.intellij.openapi.command

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable

object WriteCommandAction {
    @JvmStatic
    fun <T> runWriteCommandAction(project: Project?, commandName: String?, groupID: String?, computable: Computable<T>): T =
        computable.compute()
}
