package com.selvotec.plugin.extension.customConfig.models.completion

import com.intellij.codeInsight.completion.CompletionResultSet
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.psi.method.completions.StringReferences
import com.selvotec.plugin.eloquent.completions.EloquentCastValueReferences
import com.selvotec.plugin.misc.console.ConsoleCommands

/** Eloquent cast types, as a model's casts take them. */
class EloquentCastsReferences : StringReferences by EloquentCastValueReferences()

/**
 * The arguments and `--options` of the artisan command that the call's first argument names, read
 * from the command's `$signature`: `{user}`, `{--Q|queue=}` give `user`, `--queue`.
 */
class ArtisanCommandParameterCompletion : StringCompletion {
    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        // Only the command name is kept: `'queue:work --once'` gives `queue:work`. A non-literal
        // first argument offers nothing.
        val name = (context.getParameter(0) as? StringLiteralExpression)?.contents?.trim()?.substringBefore(' ') ?: return
        for (command in ConsoleCommands.getCommandsByName(context.settings, name)) {
            // Only a string-literal default of `$signature` is read; a signature built any other
            // way gives no lookups.
            val signature = command.phpClass.findFieldByName("signature", false)?.defaultValue as? StringLiteralExpression ?: continue
            // The optional `Q|` shortcut is skipped, and `=`, `?` or `*` end the name. `{user}`
            // gives `user`, `{--Q|queue=}` gives `--queue`, and names with `:` or `-` stay whole.
            Regex("""\{\s*(--)?(?:\w+\|)?([\w:-]+)""").findAll(signature.contents).forEach {
                set.addElement(SimpleLookupElementFactory.INSTANCE.create(it.groupValues[1] + it.groupValues[2], target))
            }
        }
    }
}
