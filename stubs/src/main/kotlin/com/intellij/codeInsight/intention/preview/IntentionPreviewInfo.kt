// Stand-in for the IntelliJ Platform's intention preview: EMPTY means no preview is shown.
package com.intellij.codeInsight.intention.preview

open class IntentionPreviewInfo {
    companion object {
        @JvmField
        val EMPTY = IntentionPreviewInfo()
    }
}
