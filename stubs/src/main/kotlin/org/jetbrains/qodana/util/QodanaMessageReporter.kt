// Stand-in for the Qodana plug-in's console reporter: prints each message of an analysis run.
package org.jetbrains.qodana.util

fun interface QodanaMessageReporter {
    fun reportMessage(minVerboseLevel: Int, message: String)

    companion object {
        @JvmField
        val DEFAULT = QodanaMessageReporter { _, message -> println("qodana: $message") }
    }
}
