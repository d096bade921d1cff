package com.selvotec.plugin.common.threading

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project

/** Lets a long loop stop as soon as the user cancels the task it runs in. */
fun checkProcessCancelled() {
    ProgressManager.checkCanceled()
}

/**
 * Runs [backgroundAction] under a progress indicator titled [title], then hands its result to
 * [uiAction] on the UI thread. A failing background action skips [uiAction].
 */
fun <T> runWithProgressThenUi(project: Project, title: String, backgroundAction: () -> T, uiAction: (T) -> Unit) {
    ProgressManager.getInstance().run(object : Task.Backgroundable(project, title, true) {
        private var result: T? = null

        override fun run(indicator: ProgressIndicator) {
            result = backgroundAction()
        }

        @Suppress("UNCHECKED_CAST")
        override fun onSuccess() {
            uiAction(result as T)
        }
    })
}

/** Like [runWithProgressThenUi], for short work that needs no title of its own. */
fun <T> Project.runInBackgroundThenUi(run: () -> T, then: (T) -> Unit) {
    runWithProgressThenUi(this, "Loading", run, then)
}
