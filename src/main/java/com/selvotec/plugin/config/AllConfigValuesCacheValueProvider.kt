package com.selvotec.plugin.config

import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.PhpFile
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.PhpReturn

/** The array a config file returns; a `return` inside a closure of the file is not it. */
fun PhpFile.getConfigArray(): ArrayCreationExpression? =
    PsiTreeUtil.findChildrenOfType(this, PhpReturn::class.java)
        .firstOrNull { PsiTreeUtil.getParentOfType(it, Function::class.java) == null }
        ?.argument as? ArrayCreationExpression

/** A config file's dotted keys with the text of their values, valid until the file or a key's sources change. */
class AllConfigValuesCacheValueProvider(
    private val file: PhpFile,
    private val collector: ConfigKeyCollector,
    private val depth: Int,
) : CachedValueProvider<Map<String, String>> {
    override fun compute(): CachedValueProvider.Result<Map<String, String>> {
        // A file whose top-level return is not an array literal gives an empty map.
        val collected = file.getConfigArray()?.let { array ->
            collector.collectKeys("", array, depth) { key, entry -> entry.value?.let { key to it.text } }
        }
        // The file itself is always a dependency, so an edit drops the cache even when nothing was
        // collected.
        val dependencies = listOf(file) + collected?.dependencies.orEmpty()
        // `toMap` keeps the last of any repeated keys.
        return CachedValueProvider.Result(collected?.value.orEmpty().toMap(), *dependencies.toTypedArray())
    }
}
