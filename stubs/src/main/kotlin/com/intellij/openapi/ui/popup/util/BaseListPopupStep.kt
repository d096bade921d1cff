// Stand-in for the IntelliJ Platform's list popup step over a fixed list of values.
package com.intellij.openapi.ui.popup.util

import com.intellij.openapi.ui.popup.ListPopupStep
import com.intellij.openapi.ui.popup.PopupStep
import javax.swing.Icon

open class BaseListPopupStep<T>(private val title: String?, private val values: List<T>) : ListPopupStep<T> {
    override fun getTitle(): String? = title
    override fun getValues(): List<T> = values
    override fun getTextFor(value: T): String = value.toString()
    override fun getIconFor(value: T): Icon? = null
    override fun onChosen(selectedValue: T, finalChoice: Boolean): PopupStep<*>? = null
}
