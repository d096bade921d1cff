// Stand-in for the IntelliJ Platform's application: one per process; read and write actions and
// invokeLater run at once on the calling thread.
package com.intellij.openapi.application

import com.intellij.openapi.components.ServiceContainer
import com.intellij.openapi.util.Computable

class Application : ServiceContainer() {
    /** False unless a test sets it. */
    var isUnitTestMode: Boolean = false

    fun invokeLater(runnable: Runnable) = runnable.run()
    fun invokeLater(runnable: Runnable, state: ModalityState) = runnable.run()
    fun <T> runReadAction(computable: Computable<T>): T = computable.compute()
}

object ApplicationManager {
    private val instance by lazy { Application() }

    @JvmStatic
    fun getApplication(): Application = instance
}
