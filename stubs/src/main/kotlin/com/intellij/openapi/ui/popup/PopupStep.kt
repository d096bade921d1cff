// Stand-in for the IntelliJ Platform's popup steps: a list popup's values, how each shows, and what
// choosing one does (a next step, or null to close).
package com.intellij.openapi.ui.popup

import javax.swing.Icon

interface PopupStep<T> {
    fun getTitle(): String?

    companion object {
        /** Closes the popup after the choice. */
        @JvmField
        val FINAL_CHOICE: PopupStep<*>? = null
    }
}

interface ListPopupStep<T> : PopupStep<T> {
    fun getValues(): List<T>
    fun getTextFor(value: T): String
    fun getIconFor(value: T): Icon?
    fun onChosen(selectedValue: T, finalChoice: Boolean): PopupStep<*>?
}
