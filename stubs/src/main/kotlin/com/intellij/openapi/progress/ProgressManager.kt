// Stand-in for the IntelliJ Platform's progress: a background task runs at once on the calling
// thread, to its end, then gets onSuccess (or onThrowable); nothing cancels it, and only its title is shown.
package com.intellij.openapi.progress

import com.intellij.openapi.project.Project

class ProgressIndicator {
    var isIndeterminate = true
    var fraction = 0.0
    var text: String? = null
    var text2: String? = null
    val isCanceled = false
}

abstract class Task(project: Project?, val title: String) {
    abstract class Backgroundable(project: Project?, title: String, canBeCancelled: Boolean) : Task(project, title)

    abstract class Modal(project: Project?, title: String, canBeCancelled: Boolean) : Task(project, title)

    abstract fun run(indicator: ProgressIndicator)

    open fun onSuccess() {}

    /** The host logs a failed task as an error; the stand-in prints it. */
    open fun onThrowable(error: Throwable) {
        System.err.println("task \"$title\" failed")
        error.printStackTrace()
    }
}

class ProgressManager {
    companion object {
        private val instance = ProgressManager()

        @JvmStatic
        fun getInstance(): ProgressManager = instance

        /** Throws when the running task was cancelled; tasks are never cancelled in the stand-in. */
        @JvmStatic
        fun checkCanceled() {}
    }

    /** The status bar names the running task; the stand-in prints its title. */
    fun run(task: Task) {
        println("progress: ${task.title}")
        val succeeded = try {
            task.run(ProgressIndicator())
            true
        } catch (error: Throwable) {
            task.onThrowable(error)
            false
        }
        if (succeeded) task.onSuccess()
    }
}
