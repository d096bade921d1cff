// Stand-in for the IntelliJ Platform's PSI tree helpers: walks over the real tree.
package com.intellij.psi.util

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

object PsiTreeUtil {
    @JvmStatic
    fun <T : PsiElement> getParentOfType(element: PsiElement?, aClass: Class<T>, strict: Boolean = true): T? =
        findFirstParent(element, strict) { aClass.isInstance(it) }?.let { aClass.cast(it) }

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T : PsiElement> getParentOfType(element: PsiElement?, vararg classes: Class<out T>): T? =
        findFirstParent(element, true) { parent -> classes.any { it.isInstance(parent) } } as T?

    @JvmStatic
    fun findFirstParent(element: PsiElement?, condition: (PsiElement) -> Boolean): PsiElement? =
        findFirstParent(element, false, condition)

    @JvmStatic
    fun findFirstParent(element: PsiElement?, strict: Boolean, condition: (PsiElement) -> Boolean): PsiElement? {
        var current = if (strict) element?.parent else element
        while (current != null) {
            if (condition(current)) return current
            if (current is PsiFile) return null
            current = current.parent
        }
        return null
    }

    @JvmStatic
    fun <T : PsiElement> getChildOfType(element: PsiElement?, aClass: Class<T>): T? =
        allChildren(element).firstOrNull { aClass.isInstance(it) }?.let { aClass.cast(it) }

    @JvmStatic
    fun <T : PsiElement> findChildOfType(element: PsiElement?, aClass: Class<T>): T? =
        findChildrenOfType(element, aClass).firstOrNull()

    /** Every descendant of [element] of the class, in text order. */
    @JvmStatic
    fun <T : PsiElement> findChildrenOfType(element: PsiElement?, aClass: Class<out T>): Collection<T> =
        allChildren(element).flatMap { collectElementsOfType(it, aClass) }

    /** [element] and every descendant of one of the classes, in text order. */
    @JvmStatic
    fun <T : PsiElement> collectElementsOfType(element: PsiElement?, vararg classes: Class<out T>): Collection<T> {
        val result = mutableListOf<T>()
        fun walk(node: PsiElement) {
            @Suppress("UNCHECKED_CAST")
            if (classes.any { it.isInstance(node) }) result.add(node as T)
            allChildren(node).forEach { walk(it) }
        }
        element?.let { walk(it) }
        return result
    }

    private fun allChildren(element: PsiElement?): List<PsiElement> =
        generateSequence(element?.firstChild) { it.nextSibling }.toList()
}
