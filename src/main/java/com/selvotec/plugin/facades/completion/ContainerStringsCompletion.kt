package com.selvotec.plugin.facades.completion

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.indexing.FileBasedIndex
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.facades.LaravelContainerStrings

/** The names bound in the container, from the index; goto goes to the literals that bind the name. */
object ContainerStringsCompletion : StringCompletion {
    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        FileBasedIndex.getInstance().getAllKeys(LaravelContainerStrings.INDEX_KEY, context.project).forEach {
            set.addElement(LookupElementBuilder.create(it))
        }
    }

    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement> {
        val index = FileBasedIndex.getInstance()
        val key = LaravelContainerStrings.INDEX_KEY
        val name = target.contents
        return index.getContainingFiles(key, name, GlobalSearchScope.allScope(context.project)).flatMap { file ->
            val psiFile = PsiManager.getInstance(context.project).findFile(file) ?: return@flatMap emptyList()
            index.getFileData(key, file, context.project)[name].orEmpty().mapNotNull {
                PsiTreeUtil.getParentOfType(psiFile.findElementAt(it), StringLiteralExpression::class.java, false)
            }
        }
    }
}
