/*
 * Supplies a view name for completion by walking up the receivers of a chained method call until
 * it reaches a call that names a view. It then reads that call's first argument as a string. It
 * returns null when no such call exists, when the chain is deeper than 20 receivers, or when the
 * argument is not a string value.
 */
package com.selvotec.plugin.views.viewName

import com.jetbrains.php.lang.psi.elements.FunctionReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.impl.FunctionReferenceImpl
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.helpers.getStringValue

class ParentViewCallViewNameFetcher : ViewNameFetcher {

  override operator fun get(context: CompletionContext): String? {
    val methodReference = context.getMethodReference() ?: return null
    val viewMethod = recursiveGetViewMethod(methodReference) ?: return null
    return viewMethod.getParameter(0)?.getStringValue()?.value
  }

  /**
   * Only receivers are checked, not the starting call itself: in `$m->make('mail')->with()`,
   * starting at with() returns make(). A plain function receiver matches only when it is named
   * "view". Any other receiver, or reaching depth 0, ends the search with null.
   */
  private fun recursiveGetViewMethod(methodReference: MethodReference, depth: Int = 20): FunctionReference? {
    if (depth <= 0) return null

    return when (val classReference = methodReference.classReference) {
      is MethodReference -> {
        if (viewMethods.contains(classReference.name)) classReference
        else recursiveGetViewMethod(classReference, depth - 1)
      }

      is FunctionReferenceImpl -> {
        if (classReference.name == "view") classReference else null
      }

      else -> null
    }
  }

  companion object {
    val INSTANCE = ParentViewCallViewNameFetcher()

    /**
     * Method names whose first argument is treated as a view name when they appear in a receiver
     * chain.
     */
    private val viewMethods = setOf(
      "view",
      "render",
      "make",
      "markdown",
      "text",
      "template",
      "send",
      "plain",
      "html",
      "raw"
    )
  }
}
