/*
 * Builds the listener that runProcessStep attaches to a process: every output chunk is appended to
 * the log and shown, trimmed, as the indicator's secondary text.
 */
package com.selvotec.plugin.wizard.runners

import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.util.Key
import com.selvotec.plugin.wizard.installation.InstallationLog

/** A process's output to [log], its latest line under [indicator]'s text. */
fun processListener(indicator: ProgressIndicator, log: InstallationLog): ProcessListener = object : ProcessListener {
    override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
        // A chunk without text is skipped.
        val text = event.text ?: return
        log.log(text)
        indicator.text2 = text.trim()
    }
}
