package com.selvotec.plugin.views

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementResolveResult
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiPolyVariantReference
import com.intellij.psi.PsiReferenceBase
import com.intellij.psi.ResolveResult
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionString
import com.selvotec.plugin.common.completion.CompletionStringTransformer
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory

/**
 * A view name (`posts.show`, `mail::layout`): goes to the view file. With [combine] it goes to every
 * file of that name (a published vendor copy and the package's own), else to the one that wins.
 */
class ViewReference(
    private val context: CompletionContext,
    private val target: CompletionTarget,
    private val lookupElementFactory: StringLiteralLookupElementFactory,
    private val combine: Boolean,
    private val transformer: CompletionStringTransformer,
) : PsiReferenceBase<PsiElement>(target.element, target.defaultRange), PsiPolyVariantReference {
    private val views get() = context.settings.moduleSystem.projectViews

    override fun multiResolve(incompleteCode: Boolean): Array<ResolveResult> {
        val files = if (combine) views.getViewFiles(target.contents) else listOfNotNull(views.getViewFile(target.contents))
        val manager = PsiManager.getInstance(context.project)
        return files.mapNotNull { manager.findFile(it) }.map { PsiElementResolveResult(it) }.toTypedArray()
    }

    override fun resolve(): PsiElement? = multiResolve(false).firstOrNull()?.element

    override fun getVariants(): Array<Any> =
        transformer.transform(views.getAllViews().map { CompletionString(it) }, context, target)
            .map { lookupElementFactory.create(it, target) }.toTypedArray()
}
