package com.selvotec.plugin.smartCompletions

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.util.ProcessingContext

/**
 * Registered for every position. Nothing in the project says which suggestions it makes (no
 * setting, table or caller names one), so it adds none rather than guess.
 */
class SmartCompletionProvider : CompletionProvider<CompletionParameters>() {
    /**
     * Leaving [result] untouched keeps other contributors' suggestions as they are and adds none
     * here.
     */
    override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) = Unit
}
