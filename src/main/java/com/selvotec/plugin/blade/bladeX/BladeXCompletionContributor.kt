package com.selvotec.plugin.blade.bladeX

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.patterns.PlatformPatterns.psiElement
import com.intellij.psi.PsiElement
import com.intellij.psi.xml.XmlTag
import com.intellij.psi.xml.XmlToken
import com.intellij.psi.xml.XmlTokenType
import com.jetbrains.php.blade.BladeLanguage

/** Component, slot and slot-name tags at the name of a tag. */
class BladeXCompletionContributor : CompletionContributor() {
    init {
        extend(
            CompletionType.BASIC,
            psiElement(XmlToken::class.java).withElementType(XmlTokenType.XML_NAME).withParent(XmlTag::class.java),
            BladeXTagCompletionProvider(),
        )
    }
}

/** True in a Blade template, whose view provider has a Blade tree; plain HTML has none. */
fun PsiElement.isInBladeFile(): Boolean = containingFile?.viewProvider?.getPsi(BladeLanguage.INSTANCE) != null
