// Stand-in for the IntelliJ Platform's plain list popup step: values shown by their toString().
package com.intellij.openapi.ui.popup.util

import com.intellij.openapi.ui.popup.ListPopupStep
import com.intellij.openapi.ui.popup.PopupStep

open class BaseListPopupStep<T>(override val title: String?, override val values: List<T>) : ListPopupStep<T> {
    override fun getTextFor(value: T): String = value.toString()
    override fun onChosen(selectedValue: T, finalChoice: Boolean): PopupStep<*>? = PopupStep.FINAL_CHOICE
}
