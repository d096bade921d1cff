package com.selvotec.plugin.common.threading

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

/**
 * Runs [read] with read access, then hands its result to [then] on the UI thread in any modality,
 * so that it also reaches an open modal dialog (the New Project wizard).
 */
fun <T> runReadActionFinishInEdt(read: () -> T, then: (T) -> Unit) {
    // Runs on the calling thread, which waits. Only [then] is deferred.
    val result = runReadActionSync(read)
    // `ModalityState.any()` lets [then] run while a modal dialog is open, instead of waiting for
    // it to close.
    ApplicationManager.getApplication().invokeLater({ then(result) }, ModalityState.any())
}

/** Once indexing is over (project files are complete), runs [run], then hands its result to [then] on the UI thread. */
fun <T> runSmartAndThenUi(settings: LaravelIdeaSettings, run: () -> T, then: (T) -> Unit) {
    DumbService.getInstance(settings.project).runWhenSmart {
        val result = run()
        // Uses the default modality, unlike `any()` in [runReadActionFinishInEdt], so an open
        // modal dialog may hold [then] back.
        ApplicationManager.getApplication().invokeLater { then(result) }
    }
}

/** Runs [block] with read access and returns its result; the caller waits for it. */
fun <T> runReadActionSync(block: () -> T): T = ApplicationManager.getApplication().runReadAction(Computable { block() })

/** Lets a long loop stop as soon as the user cancels the task it runs in. */
fun checkProcessCancelled() {
    // Throws when the task is cancelled. Callers must let that exception propagate, not catch it.
    ProgressManager.checkCanceled()
}

/**
 * Runs [backgroundAction] under a progress indicator titled [title], then hands its result to
 * [uiAction] on the UI thread. A failing background action skips [uiAction].
 */
fun <T> runWithProgressThenUi(project: Project, title: String, backgroundAction: () -> T, uiAction: (T) -> Unit) {
    ProgressManager.getInstance().run(object : Task.Backgroundable(project, title, true) {
        // Set by run, which the platform completes before it calls onSuccess.
        private var result: T? = null

        override fun run(indicator: ProgressIndicator) {
            // Runs on a background thread with no read access of its own. [backgroundAction] must
            // take one itself if it reads PSI.
            result = backgroundAction()
        }

        @Suppress("UNCHECKED_CAST")
        override fun onSuccess() {
            // The cast is exact: [result] holds what [backgroundAction] returned, including null
            // when T allows it.
            uiAction(result as T)
        }
    })
}

/** Like [runWithProgressThenUi], for short work that needs no title of its own. */
fun <T> Project.runInBackgroundThenUi(run: () -> T, then: (T) -> Unit) {
    // Gives a generic title for work that needs none of its own.
    runWithProgressThenUi(this, "Loading", run, then)
}

/**
 * Runs [background] under a modal progress titled [title] (the user waits for it, e.g. a search
 * before an edit), then hands its result to [onUi] on the UI thread.
 */
fun <T> Project.runInModalAndThenUi(title: String, background: () -> T, onUi: (T) -> Unit) {
    ProgressManager.getInstance().run(object : Task.Modal(this, title, true) {
        private var result: T? = null

        override fun run(indicator: ProgressIndicator) {
            // Runs off the UI thread while the modal progress blocks the user.
            result = background()
        }

        @Suppress("UNCHECKED_CAST")
        override fun onSuccess() {
            // The same cast as in [runWithProgressThenUi]. A failing [background] skips this call.
            onUi(result as T)
        }
    })
}

/** Runs [block] as one undoable write command named [name]; true once it has run (a failure throws). */
fun runWriteCommand(project: Project, name: String, block: () -> Unit): Boolean =
    WriteCommandAction.runWriteCommandAction(project, name, null, Computable { block(); true })

/** Receiver form of [runWriteCommand]; its own JVM name, as both take the same parameters. */
@JvmName("runWriteCommandOn")
fun Project.runWriteCommand(name: String, block: () -> Unit) {
    // The result is dropped, but a failure still throws.
    runWriteCommand(this, name, block)
}
