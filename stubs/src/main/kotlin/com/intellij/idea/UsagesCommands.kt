// Stand-in for the IDE's Find Usages, for the launcher: the references in the project's files that
// resolve to the element at the caret, then what every registered CustomUsageSearcher adds.
package com.intellij.idea

import com.intellij.find.findUsages.CustomUsageSearcher
import com.intellij.find.findUsages.FindUsagesOptions
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileVisitor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.usages.UsageInfo2UsageAdapter

/** The element Find Usages starts from: what the reference under the caret resolves to, else the declaration there. */
fun usageTarget(file: PsiFile, offset: Int): PsiNamedElement? {
    for (candidate in generateSequence(leafAt(file, offset)) { it.parent }.takeWhile { it !is PsiFile }) {
        val resolved = referencesAt(candidate, offset).firstNotNullOfOrNull { targetsOf(it).firstOrNull() }
        (resolved ?: candidate as? PsiNamedElement)?.let { return it as? PsiNamedElement }
    }
    return null
}

/** The usages of [target], in file order and each once. */
fun findUsages(target: PsiNamedElement): List<PsiElement> {
    val project = target.project
    val name = target.name ?: return emptyList()
    val found = LinkedHashSet<PsiElement>()
    // As the word index does, only files that mention the name are searched for references.
    VfsUtilCore.visitChildrenRecursively(project.baseDir, object : VirtualFileVisitor<Any>() {
        override fun visitFile(file: VirtualFile): Boolean {
            // Only .php files under the base folder are searched, where the IDE searches every
            // file of the chosen scope.
            if (file.isDirectory || !file.name.endsWith(".php") || name !in VfsUtilCore.loadText(file)) return true
            PsiManager.getInstance(project).findFile(file)?.viewProvider?.allFiles?.forEach { tree ->
                PsiTreeUtil.collectElementsOfType(tree, PsiElement::class.java)
                    .filterTo(found) { element -> element.references.any { it.isReferenceTo(target) } }
            }
            return true
        }
    })
    ExtensionPointName<CustomUsageSearcher>("com.intellij.customUsageSearcher").extensionList.forEach { searcher ->
        searcher.processElementUsages(target, { usage -> found.add((usage as UsageInfo2UsageAdapter).usageInfo.element) }, FindUsagesOptions())
    }
    return found.filter { it != target }
}
