/*
 * Extracts a view name from a completion context, or null when none is found.
 */
package com.selvotec.plugin.views.viewName

import com.selvotec.plugin.common.completion.CompletionContext

interface ViewNameFetcher {
  operator fun get(context: CompletionContext): String?
}
