package com.selvotec.plugin.blade.bladeX

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.patterns.PlatformPatterns.psiElement
import com.intellij.psi.PsiElement
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlTag
import com.intellij.psi.xml.XmlToken
import com.intellij.psi.xml.XmlTokenType
import com.intellij.util.ProcessingContext
import com.jetbrains.php.blade.BladeLanguage
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

/** Component, slot and slot-name tags at the name of a tag; a component's parameters at an attribute name. */
class BladeXCompletionContributor : CompletionContributor() {
    init {
        // Tag names: the caret's name token is a direct child of an XmlTag.
        extend(
            CompletionType.BASIC,
            psiElement(XmlToken::class.java).withElementType(XmlTokenType.XML_NAME).withParent(XmlTag::class.java),
            BladeXTagCompletionProvider(),
        )
        // Attribute names: the same token type, but its parent is an XmlAttribute.
        extend(
            CompletionType.BASIC,
            psiElement(XmlToken::class.java).withElementType(XmlTokenType.XML_NAME).withParent(XmlAttribute::class.java),
            BladeXAttributeCompletionProvider(),
        )
    }
}

/** The attribute names of a component tag: the component's parameters not written yet. */
class BladeXAttributeCompletionProvider : CompletionProvider<CompletionParameters>() {
    override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
        // The name token sits in an XmlAttribute, which sits in the tag. Anything else gives no
        // completion.
        val tag = parameters.position.parent.parent as? XmlTag ?: return
        // With no component manager, or a tag no manager knows, nothing is offered. Attributes
        // already on the tag are left out, so `type` is never offered twice.
        LaravelIdeaSettings.getInstance(tag.project).bladeComponentManager?.getBladeComponentParameters(tag.name)?.all().orEmpty()
            .filter { tag.getAttribute(it) == null }.forEach { result.addElement(LookupElementBuilder.create(it)) }
    }
}

/** True in a Blade template, whose view provider has a Blade tree; plain HTML has none. */
fun PsiElement.isInBladeFile(): Boolean = containingFile?.viewProvider?.getPsi(BladeLanguage.INSTANCE) != null
