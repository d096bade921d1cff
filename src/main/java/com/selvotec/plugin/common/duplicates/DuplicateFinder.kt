package com.selvotec.plugin.common.duplicates

import com.selvotec.plugin.common.completion.CompletionTarget

/** Finds the strings already written beside a target, so they are not offered again. */
interface DuplicateFinder {
    fun findDuplicates(target: CompletionTarget): Set<String>
}

class EmptyDuplicateFinder private constructor() : DuplicateFinder {
    companion object {
        @JvmField
        val INSTANCE = EmptyDuplicateFinder()
    }

    override fun findDuplicates(target: CompletionTarget): Set<String> = emptySet()
}
