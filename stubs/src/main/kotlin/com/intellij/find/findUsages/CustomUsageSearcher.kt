// Stand-in for the IntelliJ Platform's Find Usages extension: searchers that add usages of an
// element beyond its references; the launcher's `usages` asks every registered one.
package com.intellij.find.findUsages

import com.intellij.psi.PsiElement
import com.intellij.usages.Usage
import com.intellij.util.Processor

abstract class CustomUsageSearcher {
    abstract fun processElementUsages(element: PsiElement, processor: Processor<in Usage>, options: FindUsagesOptions)
}

/** What a search looks at; the stand-in always searches the whole project. */
class FindUsagesOptions
