/*
 * Base for Livewire string completions that need the Blade layout view a component renders into.
 * findParentCall searches from the context's method reference for a call named methodName that has
 * at least one parameter. The first argument's string value is then resolved through the project's
 * module-system views to a PsiFile.
 */
package com.selvotec.plugin.blade.livewire.completion

import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.helpers.findParentCall
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

abstract class LivewireMethodCompletion : StringCompletion {
    protected fun findBaseLayoutViewFile(context: CompletionContext, methodName: String): PsiFile? {
        val layoutCall = context.getMethodReference()?.findParentCall { methodReference ->
            methodReference.name == methodName && methodReference.parameters.isNotEmpty()
        }

        // This is null when no matching call is found or its first parameter has no string value.
        var viewName = layoutCall?.parameters?.get(0)?.getStringValue()?.value

        if (viewName == null) {
            viewName = "layouts.app"
        }

        val settings = LaravelIdeaSettings.getInstance(context.project)
        // For example, an argument 'layouts.guest' is looked up as given, while a missing one
        // falls back to 'layouts.app'. An unknown view name gives null.
        val viewFile = settings.moduleSystem.projectViews.getViewFile(viewName) ?: return null

        return PsiManager.getInstance(context.project).findFile(viewFile)
    }
}
