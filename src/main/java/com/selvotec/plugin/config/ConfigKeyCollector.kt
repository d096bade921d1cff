/*
 * Walks a PHP array literal, resolves each key to a string and passes the full dotted key path and
 * its array element to a callback. Nested arrays are walked recursively with the parent path as
 * prefix. Two shared instances differ only in whether keys that already contain a dot are skipped.
 * Dependencies from every resolved key are gathered with the results so callers can cache them.
 */
package com.selvotec.plugin.config

import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.ArrayHashElement
import com.selvotec.plugin.common.stringValues.ResultWithDependencies

class ConfigKeyCollector private constructor(
    private val ignoreKeysWithDots: Boolean = true
) {

    fun <T : Any> collectKeys(
        prefix: String,
        arrayCreation: ArrayCreationExpression,
        stringValueDepth: Int = 0,
        process: (String, ArrayHashElement) -> T?,
    ): ResultWithDependencies<List<T>> {
        val result = arrayListOf<T>()
        val deps = mutableSetOf<Any>()
        for (arrayHash in arrayCreation.hashElements) {
            // A key that does not resolve to a string is skipped together with everything nested
            // under it.
            val key = getConfigStringValueResolver().recursiveGet(
                arrayHash.key, stringValueDepth + 1
            ) ?: continue
            // The key's own sources count too, so caches see changes in the files keys come from.
            deps.addAll(key.dependencies)
            // A skipped dotted key also drops its nested arrays, since recursion happens only
            // below this check.
            if (ignoreKeysWithDots && key.value.contains(".")) continue
            process(prefix + key.value, arrayHash)?.let { result.add(it) }
            val value = arrayHash.value
            // For example, 'db' => ['host' => 'x'] reports "db" and then "db.host"; if the value
            // is not an array literal itself, the first array literal found inside it is walked
            // instead.
            val subArray = if (value is ArrayCreationExpression) {
                value
            } else {
                PsiTreeUtil.findChildOfType(
                    value, ArrayCreationExpression::class.java
                )
            } ?: continue
            // The same depth is passed down, so nesting levels do not add to the string resolution
            // depth.
            collectKeys(prefix + key.value + ".", subArray, stringValueDepth, process).also {
                result.addAll(it.value)
                deps.addAll(it.dependencies)
            }
        }
        return ResultWithDependencies(
            value = result,
            dependencies = deps
        )
    }

    companion object {
        val INSTANCE_WITHOUT_DOT_KEYS = ConfigKeyCollector(true)
        val INSTANCE_WITH_DOT_KEYS = ConfigKeyCollector(false)
    }
}
