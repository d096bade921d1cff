// Stand-in for the IntelliJ Platform's element patterns: conditions on a PSI element that really
// match (its class, its parent, its element type, custom conditions).
package com.intellij.patterns

import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IElementType
import com.intellij.util.ProcessingContext

interface ElementPattern<T> {
    fun accepts(o: Any?): Boolean = accepts(o, ProcessingContext())
    fun accepts(o: Any?, context: ProcessingContext?): Boolean
}

/**
 * The debug name is dropped here; the IntelliJ Platform keeps it for the pattern's text form.
 */
abstract class PatternCondition<T>(debugMethodName: String?) {
    abstract fun accepts(t: T, context: ProcessingContext?): Boolean
}

abstract class PsiElementPattern<T : PsiElement, Self : PsiElementPattern<T, Self>>(
    private val aClass: Class<T>,
    private val conditions: List<(PsiElement, ProcessingContext?) -> Boolean>,
) : ElementPattern<T> {
    protected abstract fun copy(condition: (PsiElement, ProcessingContext?) -> Boolean): Self

    override fun accepts(o: Any?, context: ProcessingContext?): Boolean =
        o is PsiElement && aClass.isInstance(o) && conditions.all { it(o, context) }

    fun withParent(parentClass: Class<out PsiElement>): Self = copy { e, _ -> parentClass.isInstance(e.parent) }
    fun withElementType(type: IElementType): Self = copy { e, _ -> e.node?.elementType == type }

    @Suppress("UNCHECKED_CAST")
    fun with(condition: PatternCondition<in T>): Self = copy { e, c -> condition.accepts(e as T, c) }

    class Capture<T : PsiElement>(
        private val aClass: Class<T>,
        private val conditions: List<(PsiElement, ProcessingContext?) -> Boolean> = emptyList(),
    ) : PsiElementPattern<T, Capture<T>>(aClass, conditions) {
        override fun copy(condition: (PsiElement, ProcessingContext?) -> Boolean) = Capture(aClass, conditions + condition)
    }
}

object PlatformPatterns {
    @JvmStatic
    fun psiElement(): PsiElementPattern.Capture<PsiElement> = PsiElementPattern.Capture(PsiElement::class.java)

    @JvmStatic
    fun <T : PsiElement> psiElement(aClass: Class<T>): PsiElementPattern.Capture<T> = PsiElementPattern.Capture(aClass)
}
