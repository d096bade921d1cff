/*
 * Completes string arguments in Livewire code. One completion offers a fixed list of `wire:`
 * directive names. The section and slot completions offer names read from the layout view that
 * findBaseLayoutViewFile returns for the chain's `extends` or `layout` call. These two build their
 * list once per request and use it both to offer names and, matching on the typed contents, to
 * find go-to targets.
 */
package com.selvotec.plugin.blade.livewire.completion

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.PhpLanguage
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.jetbrains.php.lang.psi.elements.Variable
import com.selvotec.plugin.blade.livewire.LivewireAttribute
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringCompletion

/** The directive names of `$attributes->wire('model')` in a component that forwards `wire:` attributes. */
class LivewireWireParametersCompletion : StringCompletion {
    /**
     * Starts with `model` and the event directives that LivewireAttribute recognises, then the
     * others; no name appears twice.
     */
    private val directives = listOf("model") + LivewireAttribute.methodDirectives +
        listOf("loading", "target", "dirty", "offline", "navigate", "ignore", "key", "stream", "transition", "confirm")

    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) =
        directives.forEach { set.addElement(SimpleLookupElementFactory.INSTANCE.create(it, target)) }
}

/** `->section('content')` after `->extends('layouts.app')`: the `@yield` names of that layout. */
class LivewireSectionMethodCompletion : LivewireMethodCompletion() {
    private fun yields(context: CompletionContext): List<PsiElement> {
        val layout = findBaseLayoutViewFile(context, "extends") ?: return emptyList()
        val php = layout.viewProvider.getPsi(PhpLanguage.INSTANCE) ?: return emptyList()
        // Each match ends at the opening quote, so range.last + 1 is the literal's first
        // character. In `@yield('content')` at offset 0, the quote is at 7 and offset 8 is `c`.
        // Walking up from that leaf finds the literal, and matches outside a literal are dropped.
        return Regex("@yield\\(\\s*['\"]").findAll(layout.text).mapNotNull {
            PsiTreeUtil.getParentOfType(php.findElementAt(it.range.last + 1), StringLiteralExpression::class.java, false)
        }.toList()
    }

    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) =
        yields(context).forEach { set.addElement(SimpleLookupElementFactory.INSTANCE.create((it as StringLiteralExpression).contents, target)) }

    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement> =
        yields(context).filter { (it as StringLiteralExpression).contents == target.contents }
}

/** `->slot('header')` after `->layout('layouts.app')`: the variables (slots) that layout echoes. */
class LivewireSlotMethodCompletion : LivewireMethodCompletion() {
    private fun slots(context: CompletionContext): List<Variable> {
        val layout: PsiFile = findBaseLayoutViewFile(context, "layout") ?: return emptyList()
        val php = layout.viewProvider.getPsi(PhpLanguage.INSTANCE) ?: return emptyList()
        // Every variable except `$this` counts as a slot. distinctBy keeps the first occurrence of
        // each name, which is also the only go-to target for that name.
        return PsiTreeUtil.findChildrenOfType(php, Variable::class.java).filter { it.name != "this" }.distinctBy { it.name }
    }

    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) =
        slots(context).forEach { set.addElement(SimpleLookupElementFactory.INSTANCE.create(it.name!!, target)) }

    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement> =
        slots(context).filter { it.name == target.contents }
}
