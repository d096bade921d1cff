/*
 * Completes guard names by delegating to the facade-builder factory for the "auth.guards" key.
 * Only navigation is overridden here, and it goes through the config completion.
 */
package com.selvotec.plugin.misc

import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.DuplicateFinder
import com.selvotec.plugin.common.duplicates.EmptyDuplicateFinder
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.config.ConfigCompletion
import com.selvotec.plugin.facades.builders.FacadeBuilderCompletionFactory

/**
 * The guard names under `auth.guards` of config/auth.php, listed as the facade builders list their
 * names; navigation goes to the guard's entry.
 */
class AuthGuardsCompletion(duplicateFinder: DuplicateFinder = EmptyDuplicateFinder.INSTANCE) :
    StringCompletion by FacadeBuilderCompletionFactory("auth.guards", SimpleLookupElementFactory.INSTANCE, duplicateFinder) {

    /**
     * The typed name is appended to the config key, so 'web' looks up "auth.guards.web" and leads
     * to that entry.
     */
    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement> =
        ConfigCompletion.INSTANCE.getTargets(context.settings, "auth.guards.${target.contents}")
}
