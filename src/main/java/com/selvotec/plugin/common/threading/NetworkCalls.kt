package com.selvotec.plugin.common.threading

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.selvotec.plugin.extension.notifications.showNotificationError

/**
 * Runs [call] off the UI thread under a modal progress, which also works from inside an open modal
 * dialog, then hands its result to [then] on the UI thread; a failed call becomes an error balloon.
 */
fun <T> runNetworkCallThenUi(call: () -> T, then: (T) -> Unit) = ProgressManager.getInstance().run(object : Task.Modal(null, "Loading…", true) {
    private var result: Result<T>? = null

    override fun run(indicator: ProgressIndicator) {
        // If [call] throws, this assignment is skipped and onThrowable runs instead, so [result]
        // is set whenever onSuccess runs.
        result = Result.success(call())
    }

    override fun onSuccess() = then(result!!.getOrThrow())

    // Falls back to the exception's text when it has no message.
    override fun onThrowable(error: Throwable) = showNotificationError(null, "Request failed", error.message ?: error.toString())
})
