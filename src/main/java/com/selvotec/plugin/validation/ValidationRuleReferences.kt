package com.selvotec.plugin.validation

import com.lorlalin.plugin_pack.strings.toSnakeCase
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceBase
import com.jetbrains.php.PhpIndex
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.completion.targets.StringPartTarget
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringReferences

/** One rule (`exists:users,id`): its name refers to the validator's method. */
class SingleValidationRuleReferences : StringReferences {
    override fun references(context: CompletionContext, target: CompletionTarget): List<PsiReference> =
        listOf(ruleReference(target, target.contents, 0))
}

/** Rules joined by `|` (`required|exists:users,id`): one reference for each rule's name. */
class MultipleValidationRuleReferences : StringReferences {
    override fun references(context: CompletionContext, target: CompletionTarget): List<PsiReference> {
        var offset = 0
        // In "required|exists:users,id" the rules start at 0 and 9 (8 plus the bar); an empty part
        // between bars still gets a reference.
        return target.contents.split('|').map { rule -> ruleReference(target, rule, offset).also { offset += rule.length + 1 } }
    }
}

/** The name of [rule], which starts at [offset] in the target's contents. */
private fun ruleReference(target: CompletionTarget, rule: String, offset: Int): PsiReference {
    // "exists:users,id" gives "exists"; a rule without arguments is its own name.
    val name = rule.substringBefore(':')
    // Offsets are relative to the element, counted from the start of the string's contents.
    val start = target.defaultRange.startOffset + offset
    return ValidationRuleReference(StringPartTarget(target.element, name, TextRange(start, start + name.length)))
}

/** A rule name: `required_if` is the framework validator's `validateRequiredIf` method. */
private class ValidationRuleReference(private val target: CompletionTarget) : PsiReferenceBase<PsiElement>(target.element, target.defaultRange) {
    override fun resolve(): PsiElement? =
        validator(target.element.project)?.findMethodByName("validate" + target.contents.split('_').joinToString("") { it.replaceFirstChar(Char::uppercaseChar) })

    override fun getVariants(): Array<Any> =
        validationRuleNames(target.element.project).map { SimpleLookupElementFactory.INSTANCE.create(it, target) }.toTypedArray()
}

/**
 * The first class with this name is used when several are indexed.
 */
private fun validator(project: Project) = PhpIndex.getInstance(project).getClassesByFQN("\\Illuminate\\Validation\\Validator").firstOrNull()

/** The rule names the framework validator knows: its `validateRequiredIf` methods in snake case. */
internal fun validationRuleNames(project: Project): List<String> =
    validator(project)?.methods.orEmpty()
        .mapNotNull { it.name }.filter { it.length > 8 && it.startsWith("validate") }
        .map { it.removePrefix("validate").toSnakeCase() }
