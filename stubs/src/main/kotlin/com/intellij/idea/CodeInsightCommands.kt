// Stand-in for the IDE's editor actions, for the launcher: basic completion and go to declaration
// at a caret, and the inspections' problems in a file, performed through the registered extensions as the IDE does.
package com.intellij.idea

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.completion.PrefixMatcher
import com.intellij.codeInsight.completion.PrioritizedLookupElement
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.codeInsight.navigation.actions.GotoDeclarationHandler
import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiPolyVariantReference
import com.intellij.psi.PsiReference
import com.intellij.psi.impl.PsiFileImpl
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlTag
import com.intellij.psi.xml.XmlTokenType
import com.intellij.xml.XmlTagNameProvider

/** The text the IDE inserts at the caret of the completion copy of a file. */
const val DUMMY_IDENTIFIER = "IntellijIdeaRulezzz "

/**
 * The leaf at [offset]. In a file of several trees (Blade) the innermost language's tree (PHP) is
 * asked first, as the editor takes the PHP of a Blade file at a caret in it.
 */
fun leafAt(file: PsiFile, offset: Int): PsiElement? =
    file.viewProvider.allFiles.asReversed().firstNotNullOfOrNull { tree -> tree.findElementAt(offset)?.takeIf { it !is PsiFile } }

/** The lookups that every completion contributor of the language at the caret offers at [offset], for basic or smart completion. */
fun complete(launcher: Launcher, file: PsiFile, offset: Int, type: CompletionType = CompletionType.BASIC): List<LookupElement> {
    val text = file.text
    val copy = PsiManager.getInstance(file.project)
        .parse(file.project, file.virtualFile, text.substring(0, offset) + DUMMY_IDENTIFIER + text.substring(offset))
    (copy as? PsiFileImpl)?.originalFileOf = file
    val position = leafAt(copy, offset) ?: return emptyList()
    // The leaf's text up to the caret; a string token's opening quote is not part of the prefix.
    val typed = copy.text.substring(position.textRange.startOffset, offset).trimStart('\'', '"')
    // A tag name's reference starts after its namespace: at `<x-slot:ti` the prefix is `ti`.
    val prefix = if (position.node.elementType == XmlTokenType.XML_NAME && position.parent is XmlTag) typed.substringAfter(':') else typed
    val parameters = CompletionParameters(
        position, leafAt(file, position.textRange.startOffset), file, Editor(Document(text), offset, file), offset, type,
    )
    val lookups = mutableListOf<LookupElement>()
    val result = CompletionResultSet(PrefixMatcher(prefix)) { lookups.add(it) }
    for (contributor in launcher.languageExtensions<CompletionContributor>("com.intellij.completion.contributor", position.containingFile)) {
        contributor.fillCompletionVariants(parameters, result)
    }
    // Basic completion also offers the variants of the references at the caret, each matched from its own range's start.
    val referenceOwner = if (type == CompletionType.SMART) null else generateSequence(position) { it.parent }.takeWhile { it !is PsiFile }.firstOrNull { it.references.isNotEmpty() }
    if (referenceOwner != null) for (reference in referencesAt(referenceOwner, offset)) {
        val set = result.withPrefixMatcher(copy.text.substring(referenceOwner.textRange.startOffset + reference.rangeInElement.startOffset, offset))
        reference.variants.forEach { set.addElement(it as? LookupElement ?: LookupElementBuilder.create(it.toString())) }
    }
    // The name of a start tag: the XML completion also asks every tag-name provider.
    val tag = position.parent as? XmlTag
    if (tag != null && position.node.elementType == XmlTokenType.XML_NAME && position.prevSibling?.node?.elementType == XmlTokenType.XML_START_TAG_START) {
        val variants = mutableListOf<LookupElement>()
        ExtensionPointName<XmlTagNameProvider>("com.intellij.xml.tagNameProvider").extensionList
            .forEach { it.addTagNameVariants(variants, tag, tag.name.substringBefore(':', "")) }
        result.addAllElements(variants)
    }
    // Items that present alike (a tag name from both the contributor and a tag-name provider) show once.
    return lookups.sortedByDescending { (it as? PrioritizedLookupElement)?.priority ?: 0.0 }.distinctBy { presentation(it) }
}

/** A lookup as the popup shows it: its text, tail text and type text. */
fun presentation(lookup: LookupElement): String {
    val presentation = LookupElementPresentation()
    lookup.renderElement(presentation)
    return listOfNotNull(
        presentation.itemText + presentation.tailText.orEmpty(),
        presentation.typeText?.let { "($it)" },
    ).joinToString(" ")
}

/**
 * The targets of go to declaration at [offset]: those of every registered handler, else those the
 * references of the element at the caret (or of its parents) resolve to.
 */
fun gotoTargets(file: PsiFile, offset: Int): List<PsiElement> {
    val element = leafAt(file, offset) ?: return emptyList()
    val editor = Editor(Document(file.text), offset, file)
    val handlerTargets = ExtensionPointName<GotoDeclarationHandler>("com.intellij.gotoDeclarationHandler").extensionList
        .flatMap { it.getGotoDeclarationTargets(element, offset, editor)?.toList().orEmpty() }
    if (handlerTargets.isNotEmpty()) return handlerTargets
    for (candidate in generateSequence(element) { it.parent }.takeWhile { it !is PsiFile }) {
        // Only a reference whose range holds the caret answers, as in the editor: a string argument
        // is no click on its call's method name.
        val targets = referencesAt(candidate, offset).flatMap(::targetsOf)
        if (targets.isNotEmpty()) return targets
    }
    return emptyList()
}

/** The references of [element] whose range holds [offset]. */
fun referencesAt(element: PsiElement, offset: Int): List<PsiReference> =
    element.references.filter { it.rangeInElement.shiftRight(element.textRange.startOffset).containsOffset(offset) }

/** What [reference] resolves to: every target of a poly-variant one. */
fun targetsOf(reference: PsiReference): List<PsiElement> =
    if (reference is PsiPolyVariantReference) reference.multiResolve(false).mapNotNull { it.element }
    else listOfNotNull(reference.resolve())

/**
 * The problems that the registered inspections of the file's language report in [file], as the
 * editor's highlighting finds them: each inspection's visitor is given every element of the file.
 */
fun inspect(launcher: Launcher, file: PsiFile): List<ProblemDescriptor> {
    val elements = PsiTreeUtil.collectElementsOfType(file, PsiElement::class.java)
    val holder = ProblemsHolder(file)
    for (tool in launcher.languageExtensions<LocalInspectionTool>("com.intellij.localInspection", file)) {
        val visitor = tool.buildVisitor(holder, true)
        elements.forEach { it.accept(visitor) }
    }
    return holder.results
}
