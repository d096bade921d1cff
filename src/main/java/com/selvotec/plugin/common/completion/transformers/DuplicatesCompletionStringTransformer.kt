/*
 * Filters completion strings against the set the injected DuplicateFinder reports for the target,
 * dropping each string whose value is already present there.
 */
package com.selvotec.plugin.common.completion.transformers

import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionString
import com.selvotec.plugin.common.completion.CompletionStringTransformer
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.DuplicateFinder

/** Drops the strings that [duplicateFinder] finds already present around the target. */
class DuplicatesCompletionStringTransformer(private val duplicateFinder: DuplicateFinder) : CompletionStringTransformer {
    override fun transform(strings: List<CompletionString>, context: CompletionContext, target: CompletionTarget): List<CompletionString> {
        val duplicates = duplicateFinder.findDuplicates(target)
        // With no duplicates the input list is returned as is; otherwise order is kept, e.g.
        // strings a, b, c with duplicates {b} give a, c.
        return if (duplicates.isEmpty()) strings else strings.filter { it.value !in duplicates }
    }
}
