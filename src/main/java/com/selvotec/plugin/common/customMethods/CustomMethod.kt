package com.selvotec.plugin.common.customMethods

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.indexing.FileBasedIndex
import com.jetbrains.php.lang.psi.elements.MethodReference

/**
 * A kind of call that the [CustomMethods] index collects, under keys that start with [prefix].
 */
abstract class CustomMethod(val prefix: String) {
    /** Adds the key and element of each call of this kind to [calls]. */
    abstract fun process(methodReference: MethodReference, calls: MutableList<Pair<String, PsiElement>>)

    abstract fun accept(methodReference: MethodReference): Boolean

    /** The indexed calls stored under [name], across the project. */
    fun getElements(project: Project, name: String): List<PsiElement> {
        val key = prefix + name
        val index = FileBasedIndex.getInstance()
        return index.getContainingFiles(CustomMethods.INDEX_KEY, key, GlobalSearchScope.allScope(project)).flatMap { file ->
            val psiFile = PsiManager.getInstance(project).findFile(file) ?: return@flatMap emptyList()
            index.getFileData(CustomMethods.INDEX_KEY, file, project)[key].orEmpty().mapNotNull { offset ->
                PsiTreeUtil.getParentOfType(psiFile.findElementAt(offset), MethodReference::class.java)
            }
        }
    }
}
