// Stand-in for the Blade plug-in's parser: builds a Blade file's tree with exact offsets: HTML tags
// as XmlTags with attributes, Blade comments, echoes and directives, and the leaves whose text is PHP.
package com.jetbrains.php.blade.parser

import com.intellij.psi.PsiWhiteSpaceImpl
import com.intellij.psi.impl.LeafPsiElement
import com.intellij.psi.impl.PsiElementBase
import com.intellij.psi.impl.source.tree.PsiCommentImpl
import com.intellij.psi.impl.source.xml.XmlAttributeImpl
import com.intellij.psi.impl.source.xml.XmlAttributeValueImpl
import com.intellij.psi.impl.source.xml.XmlTagImpl
import com.intellij.psi.impl.source.xml.XmlTokenImpl
import com.intellij.psi.tree.IElementType
import com.intellij.psi.xml.XmlTokenType as X
import com.jetbrains.php.blade.BladeLanguage

class BladeParser(private val text: String, private val root: PsiElementBase) {
    companion object {
        private fun t(name: String) = IElementType(name, BladeLanguage.INSTANCE)

        /** PHP code from its first character: an echo's contents, directive arguments, an `@php` block. */
        @JvmField val PHP_CODE = t("PHP_CODE")

        /** A `<?php … ?>` block, its tags included. */
        @JvmField val PHP_BLOCK = t("PHP_BLOCK")

        private val ECHO = t("ECHO")
        private val DIRECTIVE = t("DIRECTIVE")
        private val DIRECTIVE_NAME = t("DIRECTIVE_NAME")
        private val DELIMITER = t("DELIMITER")
        private val COMMENT = t("BLADE_COMMENT")
        private val voidTags = setOf("area", "base", "br", "col", "embed", "hr", "img", "input", "link", "meta", "source", "track", "wbr")
    }

    private class BladeElement(type: IElementType) : PsiElementBase(type)

    private var pos = 0
    private val length = text.length

    /** The tags whose end tag has not come yet, innermost last. */
    private val open = ArrayList<XmlTagImpl>()

    fun parse() {
        while (pos < length) {
            val parent = open.lastOrNull() ?: root
            // script and style hold text, not tags, up to their own end tag.
            val raw = open.lastOrNull()?.name?.lowercase()?.takeIf { it == "script" || it == "style" }
            when {
                blade(parent, inTag = false) -> {}
                at("</") && isNameStart(pos + 2) && (raw == null || text.startsWith(raw, pos + 2, ignoreCase = true)) -> endTag()
                raw == null && at("<!--") -> leaf(parent, XmlTokenImpl(X.XML_COMMENT_CHARACTERS), endAfter("-->", pos + 4))
                raw == null && at("<") && isNameStart(pos + 1) -> startTag(parent)
                else -> data(parent, X.XML_DATA_CHARACTERS) { it == '<' || it == '{' || it == '@' }
            }
        }
    }

    private fun at(s: String) = text.startsWith(s, pos)
    private fun isNameStart(i: Int) = i < length && text[i].isLetter()

    /** The offset after the first [close] from [from], or the end of the text. */
    private fun endAfter(close: String, from: Int) = text.indexOf(close, from).let { if (it < 0) length else it + close.length }

    /** The end of a tag or attribute name at [from]: at least one character. */
    private fun nameEnd(from: Int): Int {
        var end = from + 1
        while (end < length && !text[end].isWhitespace() && text[end] !in "<>/=\"'") end++
        return minOf(end, length)
    }

    private fun leaf(parent: PsiElementBase, leaf: LeafPsiElement, end: Int) {
        leaf.setRange(pos, end)
        parent.addChild(leaf)
        pos = end
    }

    private fun <T : PsiElementBase> composite(parent: PsiElementBase, element: T): T = element.also { parent.addChild(it) }

    /** White space, or a run of text up to white space or a [stop] character where markup may start. */
    private fun data(parent: PsiElementBase, type: IElementType, stop: (Char) -> Boolean) {
        var end = pos
        if (text[pos].isWhitespace()) {
            while (end < length && text[end].isWhitespace()) end++
            return leaf(parent, PsiWhiteSpaceImpl(), end)
        }
        // At least one character, so a `<` or `@` that starts nothing is text.
        end++
        while (end < length && !text[end].isWhitespace() && !stop(text[end])) end++
        leaf(parent, XmlTokenImpl(type), end)
    }

    /** A Blade comment, echo, `<?php ?>` block or directive at [pos], if one starts there. */
    private fun blade(parent: PsiElementBase, inTag: Boolean): Boolean {
        when {
            at("{{--") -> leaf(parent, PsiCommentImpl(COMMENT), endAfter("--}}", pos + 4))
            // An escaped echo is text.
            at("@{{") -> leaf(parent, XmlTokenImpl(X.XML_DATA_CHARACTERS), pos + 3)
            at("{{") -> echo(parent, "{{", "}}")
            at("{!!") -> echo(parent, "{!!", "!!}")
            at("<?php") || at("<?=") -> leaf(parent, LeafPsiElement(PHP_BLOCK), endAfter("?>", pos + 2))
            at("@") && isNameStart(pos + 1) && (pos == 0 || !text[pos - 1].isLetterOrDigit() && text[pos - 1] != '@') ->
                return directive(parent, inTag)
            else -> return false
        }
        return true
    }

    private fun echo(parent: PsiElementBase, open: String, close: String) {
        val echo = composite(parent, BladeElement(ECHO))
        leaf(echo, LeafPsiElement(DELIMITER), pos + open.length)
        val closeAt = text.indexOf(close, pos).let { if (it < 0) length else it }
        if (closeAt > pos) leaf(echo, LeafPsiElement(PHP_CODE), closeAt)
        if (closeAt < length) leaf(echo, LeafPsiElement(DELIMITER), closeAt + close.length)
    }

    /** `@name`, `@name(arguments)` or `@php … @endphp`; in a tag only the form with arguments (`@click="…"` is an attribute). */
    private fun directive(parent: PsiElementBase, inTag: Boolean): Boolean {
        var nameEnd = pos + 1
        while (nameEnd < length && (text[nameEnd].isLetterOrDigit() || text[nameEnd] == '_')) nameEnd++
        var paren = nameEnd
        while (paren < length && (text[paren] == ' ' || text[paren] == '\t')) paren++
        val hasArguments = paren < length && text[paren] == '('
        if (inTag && !hasArguments) return false
        val name = text.substring(pos + 1, nameEnd)
        val directive = composite(parent, BladeElement(DIRECTIVE))
        leaf(directive, LeafPsiElement(DIRECTIVE_NAME), nameEnd)
        if (hasArguments) {
            if (paren > pos) leaf(directive, PsiWhiteSpaceImpl(), paren)
            leaf(directive, LeafPsiElement(DELIMITER), paren + 1)
            val close = closingParen(paren)
            if (close > pos) leaf(directive, LeafPsiElement(PHP_CODE), close)
            if (close < length) leaf(directive, LeafPsiElement(DELIMITER), close + 1)
        } else if (name == "php") {
            val end = text.indexOf("@endphp", pos).let { if (it < 0) length else it }
            if (end > pos) leaf(directive, LeafPsiElement(PHP_CODE), end)
            if (end < length) leaf(directive, LeafPsiElement(DIRECTIVE_NAME), end + "@endphp".length)
        }
        return true
    }

    /** The offset of the `)` that closes the `(` at [open], skipping strings; the end of the text when none. */
    private fun closingParen(open: Int): Int {
        var depth = 0
        var i = open
        while (i < length) {
            when (text[i]) {
                '(' -> depth++
                ')' -> if (--depth == 0) return i
                '\'', '"' -> {
                    val quote = text[i++]
                    while (i < length && text[i] != quote) i += if (text[i] == '\\') 2 else 1
                }
            }
            i++
        }
        return length
    }

    private fun startTag(parent: PsiElementBase) {
        val tag = composite(parent, XmlTagImpl())
        leaf(tag, XmlTokenImpl(X.XML_START_TAG_START), pos + 1)
        leaf(tag, XmlTokenImpl(X.XML_NAME), nameEnd(pos))
        while (pos < length) {
            when {
                text[pos].isWhitespace() -> data(tag, X.XML_DATA_CHARACTERS) { false }
                at("/>") -> return leaf(tag, XmlTokenImpl(X.XML_EMPTY_ELEMENT_END), pos + 2)
                at(">") -> {
                    leaf(tag, XmlTokenImpl(X.XML_TAG_END), pos + 1)
                    if (tag.name.lowercase() !in voidTags) open.add(tag)
                    return
                }
                // A start tag left unclosed holds no content.
                at("<") && !at("<?") -> return
                blade(tag, inTag = true) -> {}
                else -> attribute(tag)
            }
        }
    }

    private fun attribute(tag: XmlTagImpl) {
        val attribute = composite(tag, XmlAttributeImpl())
        leaf(attribute, XmlTokenImpl(X.XML_NAME), nameEnd(pos))
        var eq = pos
        while (eq < length && text[eq].isWhitespace()) eq++
        if (eq >= length || text[eq] != '=') return
        if (eq > pos) leaf(attribute, PsiWhiteSpaceImpl(), eq)
        leaf(attribute, XmlTokenImpl(X.XML_EQ), eq + 1)
        if (pos < length && text[pos].isWhitespace()) data(attribute, X.XML_DATA_CHARACTERS) { false }
        if (pos >= length || text[pos] == '>') return
        val value = composite(attribute, XmlAttributeValueImpl())
        val quote = text[pos]
        if (quote != '"' && quote != '\'') return data(value, X.XML_ATTRIBUTE_VALUE_TOKEN) { it == '>' }
        leaf(value, XmlTokenImpl(X.XML_ATTRIBUTE_VALUE_START_DELIMITER), pos + 1)
        while (pos < length && text[pos] != quote) {
            if (!blade(value, inTag = true)) data(value, X.XML_ATTRIBUTE_VALUE_TOKEN) { it == quote || it == '{' || it == '@' }
        }
        if (pos < length) leaf(value, XmlTokenImpl(X.XML_ATTRIBUTE_VALUE_END_DELIMITER), pos + 1)
    }

    private fun endTag() {
        val nameEnd = nameEnd(pos + 2)
        val name = text.substring(pos + 2, nameEnd)
        val index = open.indexOfLast { it.name.equals(name, ignoreCase = true) }
        // Tags left open inside the closed one end with it; an end tag that closes nothing stays where it is.
        val target = if (index < 0) open.lastOrNull() ?: root else open[index]
        if (index >= 0) while (open.size > index) open.removeAt(open.size - 1)
        leaf(target, XmlTokenImpl(X.XML_END_TAG_START), pos + 2)
        leaf(target, XmlTokenImpl(X.XML_NAME), nameEnd)
        if (pos < length && text[pos].isWhitespace()) data(target, X.XML_DATA_CHARACTERS) { false }
        if (at(">")) leaf(target, XmlTokenImpl(X.XML_TAG_END), pos + 1)
    }
}
