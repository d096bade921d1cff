// Stand-in for the IntelliJ Platform's list popup steps: a title, the values, and what a choice does.
package com.intellij.openapi.ui.popup

interface PopupStep<T> {
    companion object {
        /** Closes the popup after the choice. */
        val FINAL_CHOICE: PopupStep<*>? = null
    }
}

interface ListPopupStep<T> : PopupStep<T> {
    val title: String?
    val values: List<T>
    fun getTextFor(value: T): String
    fun onChosen(selectedValue: T, finalChoice: Boolean): PopupStep<*>?
}
