package com.selvotec.plugin.request.fields

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.ArrayHashElement
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.PhpReturn
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.helpers.isExtends
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.request.Request
import com.selvotec.plugin.common.helpers.arrayValues

/** A key of a FormRequest's `rules()` as written (`author.name`, `tags.*`), with the names of its rules. */
class RuleKey(val name: String, val element: StringLiteralExpression, val rules: List<String>)

/**
 * Reads the fields a FormRequest validates from the array literals its `rules()` returns.
 */
object FormRequestRules {
    /**
     * The base class a request must extend for its rules to be read.
     */
    const val formRequestFqn = "\\Illuminate\\Foundation\\Http\\FormRequest"

    /** The keys of the arrays that the class's `rules()` returns. */
    fun keys(phpClass: PhpClass): List<RuleKey> {
        // A class without `rules()` has no fields.
        val method = phpClass.findMethodByName("rules") ?: return emptyList()
        // Every `return [...]` under `rules()` adds its keys, so keys from all branches are
        // merged. Returns of anything other than an array literal are skipped.
        return PsiTreeUtil.findChildrenOfType(method, PhpReturn::class.java)
            .mapNotNull { it.argument as? ArrayCreationExpression }
            .flatMap { it.hashElements }
            .mapNotNull { entry -> (entry.key as? StringLiteralExpression)?.let { RuleKey(it.contents, it, ruleNames(entry.value)) } }
    }

    /** `required|max:255` or `['required', 'max:255']` give `required`, `max`; rule objects are skipped. */
    private fun ruleNames(value: PsiElement?): List<String> = when (value) {
        is StringLiteralExpression -> value.contents.split('|')
        is ArrayCreationExpression -> value.arrayValues().mapNotNull { (it as? StringLiteralExpression)?.contents }
        else -> emptyList()
    }.map { it.substringBefore(':').trim() }.filter { it.isNotEmpty() }

    /**
     * The FormRequests whose fields a call reads: the receiver when it is one (`$request->input()` on
     * a typed parameter, `$this->input()` inside it); for a plain request, `safe()` input or the
     * `request()` helper, the FormRequest parameters of the enclosing function, which validated it.
     */
    fun of(context: CompletionContext): List<PhpClass> {
        val index = PhpIndex.getInstance(context.project)
        // With no method call around the string, there is no receiver, and the request is taken as
        // plain.
        val receivers = if (context.getMethodReference() == null) emptyList()
            else context.getPossibleClassFqn().orEmpty().flatMap { index.getClassesByFQN(it) }
        // A FormRequest receiver is the answer as it stands. The enclosing function is read only
        // when there is none.
        receivers.filter { isExtends(it, formRequestFqn) }.ifEmpty { null }?.let { return it }
        val plainRequest = context.getMethodReference() == null ||
            receivers.any { isExtends(it, Request.illuminateHttpRequestClassFqn.value) || it.fqn == Request.validatedInputClass }
        // Any other receiver is not a request, so no fields are offered.
        if (!plainRequest) return emptyList()
        val function = PsiTreeUtil.getParentOfType(context.referenceElement, Function::class.java) ?: return emptyList()
        // Each type of each parameter is checked, so `StorePostRequest|Request $request` gives
        // `StorePostRequest`.
        return function.parameters.flatMap { it.type.types }.flatMap { index.getClassesByFQN(it) }.filter { isExtends(it, formRequestFqn) }
    }

    /** The FormRequest that declares the `messages()`/`attributes()` method holding [element] as a key (or a value without one). */
    fun enclosing(element: PsiElement): PhpClass? = if ((element.parent?.parent as? ArrayHashElement)?.value == element) null
        else PsiTreeUtil.getParentOfType(element, PhpClass::class.java)?.takeIf { isExtends(it, formRequestFqn) }
}

/** Field names of the request's rules in `input('…')`, `only([...])` and the like; nested keys and their parents. */
class RequestFieldsCompletion(
    private val lookupElementFactory: StringLiteralLookupElementFactory = SimpleLookupElementFactory.INSTANCE,
) : StringCompletion {
    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        // The fields of every FormRequest found are merged.
        FormRequestRules.of(context).flatMap { FormRequestRules.keys(it) }
            .flatMap { key -> key.name.split('.').runningReduce { parent, part -> "$parent.$part" } }
            .distinct().forEach { set.addElement(lookupElementFactory.create(it, target)) }
    }

    /**
     * Goto matches whole keys only. `author` leads nowhere when only `author.name` is written.
     */
    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement> =
        FormRequestRules.of(context).flatMap { FormRequestRules.keys(it) }.filter { it.name == target.contents }.map { it.element }
}

/** `field.rule` keys of a FormRequest's `messages()`, from its rules. */
class RequestMessagesKeysCompletion(private val lookupElementFactory: StringLiteralLookupElementFactory) : StringCompletion {
    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        val formRequest = FormRequestRules.enclosing(target.element) ?: return
        // `title` with `required|max:255` gives `title.required` and `title.max`.
        FormRequestRules.keys(formRequest).flatMap { key -> key.rules.map { "${key.name}.$it" } }
            .distinct().forEach { set.addElement(lookupElementFactory.create(it, target)) }
    }

    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement> {
        val formRequest = FormRequestRules.enclosing(target.element) ?: return emptyList()
        // A message key leads to the rule key it was built from.
        return FormRequestRules.keys(formRequest).filter { key -> key.rules.any { "${key.name}.$it" == target.contents } }.map { it.element }
    }
}

/** Field keys of a FormRequest's `attributes()`, from its rules. */
class RequestAttributesKeysCompletion(private val lookupElementFactory: StringLiteralLookupElementFactory) : StringCompletion {
    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        val formRequest = FormRequestRules.enclosing(target.element) ?: return
        // Keys are offered as written, nested ones included, and repeated keys appear once.
        FormRequestRules.keys(formRequest).map { it.name }.distinct().forEach { set.addElement(lookupElementFactory.create(it, target)) }
    }

    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement> {
        val formRequest = FormRequestRules.enclosing(target.element) ?: return emptyList()
        // Several entries can share a key, for example from different return branches; all of them
        // are targets.
        return FormRequestRules.keys(formRequest).filter { it.name == target.contents }.map { it.element }
    }
}
