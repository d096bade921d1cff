// Stand-in for the IntelliJ Platform's Run executor: the one executor runs are shown under.
package com.intellij.execution.executors

import com.intellij.execution.Executor

class DefaultRunExecutor : Executor() {
    companion object {
        private val instance = DefaultRunExecutor()

        @JvmStatic
        fun getRunExecutorInstance(): Executor = instance
    }
}
