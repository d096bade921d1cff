/*
 * Reads the view name from the argument just before the one being completed. Completing argument 1
 * reads argument 0. It returns null at index 0, when the index is unknown, or when that argument
 * is not a string value.
 */
package com.selvotec.plugin.views.viewName

import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.helpers.getStringValue

class PreviousParameterViewNameFetcher : ViewNameFetcher {

  override operator fun get(context: CompletionContext): String? {
    val index = context.guessParameterIndex() ?: return null
    if (index <= 0) return null
    return context.getParameter(index - 1)?.getStringValue()?.value
  }

  companion object {
    val INSTANCE = PreviousParameterViewNameFetcher()
  }
}
