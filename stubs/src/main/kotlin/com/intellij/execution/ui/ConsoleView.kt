// Stand-in for the IntelliJ Platform's run consoles and Run tool window: a console prints the
// output of its process to the launcher's output, under the title of the run tab it is shown in.
package com.intellij.execution.ui

import com.intellij.execution.Executor
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import javax.swing.JComponent
import javax.swing.JPanel

class ConsoleView {
    val component: JComponent = JPanel()

    fun attachToProcess(handler: ProcessHandler) = handler.addProcessListener(object : ProcessListener {
        override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) = print(event.text.orEmpty())
    })
}

class RunContentDescriptor(console: ConsoleView?, processHandler: ProcessHandler?, component: JComponent, val displayName: String)

class RunContentManager {
    companion object {
        @JvmStatic
        fun getInstance(project: Project): RunContentManager = project.getService(RunContentManager::class.java)
    }

    fun showRunContent(executor: Executor, descriptor: RunContentDescriptor) = println("run: ${descriptor.displayName}")
}
