/*
 * Hands out the short names a generated file uses for classes and builds the sorted `use` lines
 * that import them. `usages` maps each short name to its normalized fqn and is the source of the
 * import lines. `classNames` maps an fqn back to a name chosen through a fallback or
 * `addExistingClass`. Each `add` variant strips a generic `<...>` or array `[]` suffix, resolves
 * the base name, then reattaches the suffix. A name clash goes first to the caller's fallback name
 * and then to a numbered form of it.
 */
package com.selvotec.plugin.generation.helpers

import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.getClassNameFromFqn
import com.selvotec.plugin.common.getNamespaceFromFqn
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.getNormalizedNamespaceWithoutFirstSlash
import com.selvotec.plugin.common.isPrimitive

class ClassUsagesSet(
    private val currentNamespace: Fqn,
    private val keepHighLevelClasses: Boolean = true,
) {
    /**
     * Short name to fqn; every entry whose namespace differs from the current one becomes a `use`
     * line.
     */
    private val usages = mutableMapOf<String, String>()
    private val classNames = mutableMapOf<String, String>()

    companion object {
        private val dontImport = setOf("\$this", "self", "static")
    }

    /**
     * Uses the same namespace test as the filter in `getUsagesCode`, so it is true exactly when
     * that list would be non-empty.
     */
    val isNotEmpty get() = usages.values.any { it.getNamespaceFromFqn() != currentNamespace.value }

    /**
     * Registers a class of the current namespace under its own name, so later adds of that fqn
     * reuse the name and nothing is imported for it.
     */
    fun addExistingClass(className: String) {
        val fqn = "${currentNamespace.presentableFqn}${className.getNormalizedNamespace()}".removePrefix("\\")
        usages[className] = fqn
        classNames[fqn] = className
    }

    /**
     * Skips the plain class name and goes straight to the alias; if the alias belongs to another
     * fqn, the result is the alias with a number appended.
     */
    fun addWithPreferredAlias(importingClass: String, alias: String): String {
        return add(importingClass.getNormalizedNamespaceWithoutFirstSlash(), true) { alias }
    }

    fun addWithSuffix(fqn: Fqn, suffix: String): String {
        return addWithSuffix(fqn.presentableFqn, suffix)
    }

    fun addWithSuffix(fqn: String, suffix: String): String {
        return add(fqn) { "${it.getClassNameFromFqn()}$suffix" }
    }

    fun addWithPrefix(fqn: Fqn, prefix: String): String {
        return add(fqn.presentableFqn) { "$prefix${it.getClassNameFromFqn()}" }
    }

    fun addWithPrefix(fqn: String, prefix: String): String {
        return add(fqn) { "$prefix${it.getClassNameFromFqn()}" }
    }

    fun add(fqn: Fqn): String {
        return add(fqn.presentableFqn)
    }

    fun add(fqn: String): String {
        return add(fqn) {
            val lastNamespaceWord = it.getNamespaceFromFqn().getClassNameFromFqn()
            // The clash name is the class name of the namespace part joined to the class name;
            // with no namespace part, the bare class name is used and usually ends up numbered.
            if (lastNamespaceWord.isNotEmpty()) lastNamespaceWord + it.getClassNameFromFqn() else it.getClassNameFromFqn()
        }
    }

    fun getNameByFqn(fqn: Fqn): String? {
        val presentableFqn = fqn.presentableFqn
        return classNames[presentableFqn]
            ?: usages.entries.firstOrNull { it.value == presentableFqn }?.key
    }

    fun getFqnByName(name: String): String? {
        return usages[name]
    }

    private inline fun add(fqn: String, startFromFallback: Boolean = false, fallback: (String) -> String): String {
        val indexOfBracket = fqn.indexOf('<')
        // A `<` at index 0 does not count, so such input is resolved whole.
        if (indexOfBracket > 0) {
            val paramFqn = fqn.substring(0, indexOfBracket)
            val nestedClassName = addInternal(paramFqn, startFromFallback, fallback)
            return "$nestedClassName${fqn.substring(indexOfBracket)}"
        }

        if (fqn.endsWith("[]")) {
            val paramFqn = fqn.removeSuffix("[]")
            val nestedClassName = addInternal(paramFqn, startFromFallback, fallback)
            return "$nestedClassName[]"
        }

        return addInternal(fqn, startFromFallback, fallback)
    }

    private inline fun addInternal(paramFqn: String, startFromFallback: Boolean = false, fallback: (String) -> String): String {
        val fqn = paramFqn.getNormalizedNamespaceWithoutFirstSlash()
        if (fqn.isEmpty()) return fqn
        if (fqn in dontImport) return fqn
        // An fqn that already has a fallback or existing name always gets that same name back.
        if (fqn in classNames) return classNames[fqn]!!
        val className = fqn.getClassNameFromFqn()
        // The fqn has no namespace part.
        if (fqn == className) {
            // This returns the raw input, not the normalized form.
            if (keepHighLevelClasses && className != "BackedEnum") return paramFqn // global classes stay fully qualified, except BackedEnum
            if ("\\$className".isPrimitive()) return className // primitive types are never imported
        }
        if (!startFromFallback) {
            // The plain class name is taken only if it is free or already points to this fqn.
            val existingFqn = usages[className]

            if (existingFqn == null) {
                usages[className] = fqn
                return className
            }

            if (existingFqn == fqn) {
                return className
            }
        }

        val fallbackClassName = fallback(fqn)
        val newClassName = tryNewClassName(fallbackClassName, fqn)
        if (newClassName != null) return newClassName

        // The fallback name also belongs to another fqn, so a numbered form is used instead.
        val numberedClassName = getNumberedName(fallbackClassName, fqn)
        usages[numberedClassName] = fqn
        return numberedClassName
    }

    // return newClassName when can use it and when it exists and has the same fqn
    // returns null in third case
    private fun tryNewClassName(newClassName: String, fqn: String): String? {
        val existingFqn = usages[newClassName]
        return when {
            existingFqn == null -> {
                usages[newClassName] = fqn
                classNames[fqn] = newClassName
                newClassName
            }

            existingFqn == fqn -> newClassName

            else -> null
        }
    }

    private fun getNumberedName(className: String, fqn: String): String {
        var i = 1
        while (true) {
            val existingFqn = usages["$className$i"]
            // Counting starts at 1, and the first slot that is free or already holds this fqn is
            // reused. The loop ends because `usages` is finite.
            if (existingFqn == fqn || existingFqn == null) return "$className$i"
            i++
        }
    }

    fun getUsagesCode(): List<String> {
        return usages
            .filter { it.value.getNamespaceFromFqn() != currentNamespace.value }
            .map { "use ${getUsageString(it)};" }
            .sortedBy { it }
    }

    private fun getUsageString(usage: Map.Entry<String, String>): String {
        // When the key differs from the class part of the fqn, an `as` clause is added, giving
        // `use X\Y as Z;`.
        if (usage.key == usage.value.getClassNameFromFqn()) {
            return usage.value
        }
        return "${usage.value} as ${usage.key}"
    }
}
