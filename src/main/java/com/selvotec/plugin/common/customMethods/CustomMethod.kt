package com.selvotec.plugin.common.customMethods

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.selvotec.plugin.common.helpers.getStringIndexElements

/**
 * A kind of call that the [CustomMethods] index collects, under keys that start with [prefix].
 */
abstract class CustomMethod(val prefix: String) {
    /** Adds the key and element of each call of this kind to [calls]. */
    abstract fun process(methodReference: MethodReference, calls: MutableList<Pair<String, PsiElement>>)

    /**
     * True for a call of this kind, whatever its arguments; an accepted call may still add no key,
     * as when its name is no literal.
     */
    abstract fun accept(methodReference: MethodReference): Boolean

    /** The indexed calls stored under [name], across the project. */
    fun getElements(project: Project, name: String): List<PsiElement> =
        getStringIndexElements(project, CustomMethods.INDEX_KEY, prefix + name, MethodReference::class.java)
}
