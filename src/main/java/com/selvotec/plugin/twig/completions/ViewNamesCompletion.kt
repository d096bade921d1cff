/*
 * Supplies Twig completion and go-to targets for view names. Both methods read projectViews from
 * the module system in the context settings: complete offers every known view as a lookup, and
 * goTo maps the element's text to a view file and then to a PSI file.
 */
package com.selvotec.plugin.twig.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.twig.TwigCompletionContext
import icons.LaravelIcons

class ViewNamesCompletion : TwigCompletion {
    override fun complete(context: TwigCompletionContext, set: CompletionResultSet) {
        val views = context.settings.moduleSystem.projectViews

        views.getAllViews().forEach {
            set.addElement(SimpleLookup(it, LaravelIcons.view))
        }
    }

    override fun goTo(context: TwigCompletionContext): Array<PsiElement>? {
        val views = context.settings.moduleSystem.projectViews

        val viewName = context.element.text

        // Returns null when the name has no view file; if the file has no PSI counterpart,
        // listOfNotNull instead yields an empty array.
        val viewFile = views.getViewFile(viewName) ?: return null

        return listOfNotNull(
            PsiManager.getInstance(context.project).findFile(viewFile)
        ).toTypedArray()
    }

    companion object {
        val INSTANCE = ViewNamesCompletion()
    }
}
