// Stand-in for the IntelliJ Platform's completion: contributors extend patterns with providers;
// the result set keeps the lookups whose string starts with the prefix at the caret.
package com.intellij.codeInsight.completion

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.editor.Editor
import com.intellij.patterns.ElementPattern
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.util.ProcessingContext

enum class CompletionType { BASIC, SMART }

class CompletionParameters(
    /** The leaf at the caret in the completion copy of the file (with the dummy identifier). */
    val position: PsiElement,
    /** The leaf at the same place in the original file. */
    val originalPosition: PsiElement?,
    val originalFile: PsiFile,
    val editor: Editor,
    val offset: Int,
    val completionType: CompletionType = CompletionType.BASIC,
)

abstract class CompletionProvider<V : CompletionParameters> {
    protected abstract fun addCompletions(parameters: V, context: ProcessingContext, result: CompletionResultSet)

    fun addCompletionVariants(parameters: V, context: ProcessingContext, result: CompletionResultSet) =
        addCompletions(parameters, context, result)
}

class PrefixMatcher(val prefix: String) {
    fun prefixMatches(name: String): Boolean = name.startsWith(prefix, ignoreCase = true)
}

open class CompletionResultSet(val prefixMatcher: PrefixMatcher, private val consumer: (LookupElement) -> Unit) {
    open fun addElement(element: LookupElement) {
        if (prefixMatcher.prefixMatches(element.lookupString)) consumer(element)
    }

    fun addAllElements(elements: Iterable<LookupElement>) = elements.forEach { addElement(it) }

    /** The same result set, matching lookups against [prefix] instead. */
    fun withPrefixMatcher(prefix: String): CompletionResultSet = CompletionResultSet(PrefixMatcher(prefix), consumer)
}

abstract class CompletionContributor {
    private val providers = mutableListOf<Triple<CompletionType, ElementPattern<out PsiElement>, CompletionProvider<CompletionParameters>>>()

    fun extend(type: CompletionType?, place: ElementPattern<out PsiElement>, provider: CompletionProvider<CompletionParameters>) {
        providers.add(Triple(type ?: CompletionType.BASIC, place, provider))
    }

    /** Runs every provider whose pattern accepts the caret position. */
    open fun fillCompletionVariants(parameters: CompletionParameters, result: CompletionResultSet) {
        for ((type, place, provider) in providers) {
            val context = ProcessingContext()
            if (type == parameters.completionType && place.accepts(parameters.position, context)) {
                provider.addCompletionVariants(parameters, context, result)
            }
        }
    }
}

/** A lookup with a rank: higher priorities are listed first. */
class PrioritizedLookupElement private constructor(val delegate: LookupElement, val priority: Double) : LookupElement() {
    companion object {
        @JvmStatic
        fun withPriority(element: LookupElement, priority: Double): LookupElement = PrioritizedLookupElement(element, priority)
    }

    override fun getLookupString(): String = delegate.lookupString
    override fun getObject(): Any = delegate.`object`
    override fun renderElement(presentation: com.intellij.codeInsight.lookup.LookupElementPresentation) =
        delegate.renderElement(presentation)

    override fun handleInsert(context: InsertionContext) = delegate.handleInsert(context)
}
