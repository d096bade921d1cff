// Stand-in for the IntelliJ Platform's write-action helpers: writes run at once on the calling thread.
package com.intellij.openapi.application

/** Runs [action] as a write that the undo history does not record on its own. */
fun <T> runUndoTransparentWriteAction(action: () -> T): T = action()
