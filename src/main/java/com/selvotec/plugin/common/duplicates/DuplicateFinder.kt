package com.selvotec.plugin.common.duplicates

import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.ArrayHashElement
import com.jetbrains.php.lang.psi.elements.ParameterList
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.helpers.arrayValues

/** Finds the strings already written beside a target, so they are not offered again. */
interface DuplicateFinder {
    fun findDuplicates(target: CompletionTarget): Set<String>
}

/**
 * Finds nothing, so DuplicatesCompletionStringTransformer passes every string through.
 */
class EmptyDuplicateFinder private constructor() : DuplicateFinder {
    companion object {
        @JvmField
        val INSTANCE = EmptyDuplicateFinder()
    }

    override fun findDuplicates(target: CompletionTarget): Set<String> = emptySet()
}

/** The other string keys of the array whose key is the target. */
class ArrayKeysDuplicateFinder private constructor() : DuplicateFinder {
    companion object {
        @JvmField
        val INSTANCE = ArrayKeysDuplicateFinder()
    }

    override fun findDuplicates(target: CompletionTarget): Set<String> {
        // The key literal sits in a wrapper inside the hash element, hence two steps up.
        val entry = target.element.parent?.parent as? ArrayHashElement ?: return emptySet()
        // A literal in the value position has the same grandparent, so it is told apart here.
        if (entry.key != target.element) return emptySet()
        val array = entry.parent as? ArrayCreationExpression ?: return emptySet()
        // The target's own entry is skipped, so the key being typed does not hide itself; keys
        // that are not string literals add nothing.
        return array.hashElements.filter { it != entry }.mapNotNull { (it.key as? StringLiteralExpression)?.contents }.toSet()
    }
}

/** The other string values (without keys) of the array whose value is the target. */
class ArrayValuesDuplicateFinder private constructor() : DuplicateFinder {
    companion object {
        @JvmField
        val INSTANCE = ArrayValuesDuplicateFinder()
    }

    override fun findDuplicates(target: CompletionTarget): Set<String> {
        // For a keyed value the grandparent is a hash element, not the array, so the result is
        // empty.
        val array = target.element.parent?.parent as? ArrayCreationExpression ?: return emptySet()
        // The target is skipped by element, not by text, so the same string written elsewhere in
        // the array still counts.
        return array.arrayValues().filter { it != target.element }.mapNotNull { (it as? StringLiteralExpression)?.contents }.toSet()
    }
}

/** The other string arguments of the call whose argument is the target. */
class ParameterListDuplicateFinder private constructor() : DuplicateFinder {
    companion object {
        @JvmField
        val INSTANCE = ParameterListDuplicateFinder()
    }

    override fun findDuplicates(target: CompletionTarget): Set<String> {
        val list = target.element.parent as? ParameterList ?: return emptySet()
        // Arguments that are not string literals, such as variables, add nothing.
        return list.parameters.filter { it != target.element }.mapNotNull { (it as? StringLiteralExpression)?.contents }.toSet()
    }
}
