package com.selvotec.plugin.validation

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.ArrayHashElement
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.FunctionReference
import com.jetbrains.php.lang.psi.elements.ParameterList
import com.jetbrains.php.lang.psi.elements.PhpReturn
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.completion.contexts.EmptyCompletionContext
import com.selvotec.plugin.common.completion.targets.PhpStringLiteralTarget

/**
 * Rule strings of the framework's own validation arrays: what `rules()` returns, and the rules
 * argument of `validate([...])`, `$this->validate($request, [...])`, `Validator::make($data, [...])`,
 * `validator($data, [...])` and `validateWithBag('bag', [...])`.
 */
object ValidationRuleStrings {
    /** Null when [literal] holds no rules; true for a `'field' => 'a|b'` value, false for an item of `'field' => ['a', 'b']`. */
    fun joinedRules(literal: StringLiteralExpression): Boolean? {
        // Two levels up: the entry of a `'field' => 'a|b'` value, or the list holding an item.
        val holder = literal.parent?.parent
        // The literal must be the value, not the key, of an entry in a rules array.
        if (holder is ArrayHashElement) return true.takeIf { holder.value == literal && isRulesArray(holder.parent) }
        val list = holder as? ArrayCreationExpression ?: return null
        val entry = list.parent?.parent as? ArrayHashElement ?: return null
        // The list must itself be the value of an entry in a rules array.
        return false.takeIf { entry.value == list && isRulesArray(entry.parent) }
    }

    private fun isRulesArray(array: PsiElement?): Boolean {
        if (array !is ArrayCreationExpression) return false
        (array.parent as? PhpReturn)?.let { return PsiTreeUtil.getParentOfType(it, Function::class.java)?.name == "rules" }
        val call = (array.parent as? ParameterList)?.parent as? FunctionReference ?: return false
        return when (call.name) {
            "validate" -> call.parameters.firstOrNull { it is ArrayCreationExpression } == array
            "make", "validator", "validateWithBag" -> call.getParameter(1) == array
            else -> false
        }
    }
}

/** References of the rule names in a rule string: each `|`-joined rule goes to the validator's method. */
class ValidationReferenceProvider : PsiReferenceProvider() {
    override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
        val literal = element as? StringLiteralExpression ?: return PsiReference.EMPTY_ARRAY
        val joined = ValidationRuleStrings.joinedRules(literal) ?: return PsiReference.EMPTY_ARRAY
        // Joined strings are split on bars; a list item holds one rule.
        val references = if (joined) MultipleValidationRuleReferences() else SingleValidationRuleReferences()
        return references.references(EmptyCompletionContext(literal), PhpStringLiteralTarget(literal)).toTypedArray()
    }
}

/** Rule names in a rule string; after a `|` the next rule is completed. */
class ValidationCompletionProvider private constructor() : CompletionProvider<CompletionParameters>() {
    companion object {
        @JvmField
        val INSTANCE = ValidationCompletionProvider()
    }

    override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
        val literal = parameters.position.parent as? StringLiteralExpression ?: return
        val joined = ValidationRuleStrings.joinedRules(literal) ?: return
        // The text from the start of the string's contents to the caret: typing `'required|ex`
        // gives "required|ex".
        val typed = parameters.position.containingFile.text.substring(literal.textRange.startOffset + literal.valueRange.startOffset, parameters.offset)
        // Only the rule being typed is matched: what follows the last `|`, before any `:` arguments.
        if (':' in typed.substringAfterLast('|')) return
        // A list item matches on all it holds; a joined string only on "ex" after the last bar.
        val rules = result.withPrefixMatcher(if (joined) typed.substringAfterLast('|') else typed)
        // All names are added; the prefix matcher filters them.
        validationRuleNames(literal.project).forEach { rules.addElement(LookupElementBuilder.create(it)) }
    }
}
