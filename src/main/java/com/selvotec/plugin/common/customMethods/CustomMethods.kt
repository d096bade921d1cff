/*
 * Indexes PHP files by custom call: every method reference found in a file is offered to each
 * CustomMethod, which may add key and element pairs, and the file then stores each key with the
 * start offsets of its elements, which CustomMethod.getElements later reads back into elements.
 */
package com.selvotec.plugin.common.customMethods

import com.intellij.util.indexing.DataIndexer
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.FileBasedIndexExtension
import com.intellij.util.indexing.FileContent
import com.intellij.util.indexing.ID
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.MethodReference

/**
 * Indexes the calls that each [CustomMethod] collects in PHP files: key to the start offsets of
 * the calls.
 */
class CustomMethods : FileBasedIndexExtension<String, List<Int>>() {
    companion object {
        val INDEX_KEY: ID<String, List<Int>> = ID.create("selvotec.custom_methods")

        val customMethods: List<CustomMethod> = listOf(ScheduleCallCustomMethod(), RateLimiterForCustomMethod())
    }

    override fun getName(): ID<String, List<Int>> = INDEX_KEY

    override fun getInputFilter(): FileBasedIndex.InputFilter = FileBasedIndex.InputFilter { it.extension == "php" }

    override fun getIndexer(): DataIndexer<String, List<Int>, FileContent> = DataIndexer { content ->
        val calls = mutableListOf<Pair<String, com.intellij.psi.PsiElement>>()
        PsiTreeUtil.findChildrenOfType(content.psiFile, MethodReference::class.java).forEach { methodReference ->
            customMethods.forEach { it.process(methodReference, calls) }
        }
        // Calls sharing a key in one file end up in a single list, e.g. two
        // RateLimiter::for('api') calls give the key rate_limiter|api with both start offsets.
        calls.groupBy({ it.first }, { it.second.textRange.startOffset })
    }
}
