package com.selvotec.plugin.blade.components.parameters

import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.PhpLanguage
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.blade.components.getBladeTagNameFromClass
import com.selvotec.plugin.common.helpers.arrayValues

/** The attribute and slot names of a component. */
fun interface BladeComponentParameters {
    fun all(): Collection<String>
}

/** The names of [parameters] as attributes are written: `iconTrailing` as `icon-trailing`. */
class KebabCaseViewParametersDecorator(private val parameters: BladeComponentParameters) : BladeComponentParameters {
    /**
     * `iconTrailing` gives `icon-trailing`. A name already in kebab case has no capitals, so it
     * stays as it is.
     */
    override fun all(): Collection<String> = parameters.all().map(::getBladeTagNameFromClass)
}

/** The names an anonymous component's view declares in `@props([...])`: keys, and plain values. */
class BladeViewParameters(private val view: PsiFile) : BladeComponentParameters {
    override fun all(): Collection<String> {
        // Only the first `@props(` in the text counts, and a view without one declares nothing.
        // The offset is into the whole file's text, which the file's PHP tree shares.
        val start = view.text.indexOf("@props(").takeIf { it >= 0 } ?: return emptyList()
        // The directive's argument is PHP, in the PHP tree of the Blade file.
        val php = view.viewProvider.getPsi(PhpLanguage.INSTANCE) ?: return emptyList()
        // The element just after the parenthesis must be in an array literal, so `@props($list)`
        // gives no names.
        val array = PsiTreeUtil.getParentOfType(php.findElementAt(start + "@props(".length), ArrayCreationExpression::class.java, false)
            ?: return emptyList()
        // Sorting by offset keeps the names in the order written. Keys and values that are not
        // string literals are dropped.
        return (array.hashElements.mapNotNull { it.key } + array.arrayValues()).sortedBy { it.textOffset }
            .filterIsInstance<StringLiteralExpression>().map { it.contents }
    }
}
