/*
 * Offers each distinct Artisan command name known to the project settings. Navigation trims the
 * string and cuts it at the first space, so ' report:send 5 ' becomes "report:send", and it leads
 * to the class of every command with that name.
 */
package com.selvotec.plugin.misc.console.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionString
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.misc.console.ConsoleCommands

/** Artisan command names, as in `Artisan::call('…')`; goes to the command's class. */
class ConsoleCommandSignatureCompletion : StringCompletion {
    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        // Several commands can share a name; distinct gives one lookup element per name.
        ConsoleCommands.getCommands(context.settings).map { it.name }.distinct().forEach {
            // The plain lookup factory shows only the name, with no extra details.
            set.addElement(SimpleLookupElementFactory.INSTANCE.create(CompletionString(it), target))
        }
    }

    // The string may carry arguments after the name, as `Artisan::call('report:send 5')` does.
    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement> =
        ConsoleCommands.getCommandsByName(context.settings, target.contents.trim().substringBefore(' ')).map { it.phpClass }
}
