// Stand-in for the IntelliJ Platform's indexing mode: indexes are computed on demand, so work runs at once.
package com.intellij.openapi.project

class DumbService private constructor() {
    companion object {
        @JvmStatic
        fun getInstance(project: Project) = DumbService()
    }

    fun runWhenSmart(runnable: Runnable) = runnable.run()
}
