package com.selvotec.plugin.routing

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.util.ProcessingContext
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import icons.LaravelIcons

/** Route names as the value of a `@route` PhpDoc tag, which documents the route an action serves. */
class RoutingPhpDocCompletionProvider : CompletionProvider<CompletionParameters>() {
    override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
        // Only a tag named exactly `@route`.
        if ((parameters.position.parent as? PhpDocTag)?.name != "@route") return
        // A name's dots split it into several doc tokens, so the prefix is the whole word before the caret.
        val text = parameters.originalFile.text
        // Scans back to the last whitespace before the caret, or to the file start. For `@route
        // posts.ed|` the prefix is `posts.ed`.
        val start = (parameters.offset - 1 downTo 0).firstOrNull { text[it].isWhitespace() }?.plus(1) ?: 0
        // Replaces the default prefix, which would hold only the token after the last dot.
        val names = result.withPrefixMatcher(text.substring(start, parameters.offset))
        LaravelIdeaSettings.getInstance(parameters.originalFile.project).routes.routeNameDeclarations
            .map { it.name }.distinct().forEach { names.addElement(SimpleLookup(it, LaravelIcons.route)) }
    }
}
