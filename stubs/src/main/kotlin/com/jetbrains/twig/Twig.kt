// Stand-in for the Twig plug-in's language, file and tokens: a .twig file is text with `{% … %}`
// tags, whose string literals are quote and STRING_TEXT leaves.
package com.jetbrains.twig

import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiWhiteSpaceImpl
import com.intellij.psi.impl.LeafPsiElement
import com.intellij.psi.impl.PsiElementBase
import com.intellij.psi.impl.PsiFileImpl
import com.intellij.psi.tree.IElementType

class TwigLanguage private constructor() : Language("Twig") {
    companion object {
        @JvmField
        val INSTANCE = TwigLanguage()
    }
}

object TwigTokenTypes {
    private fun t(name: String) = IElementType(name, TwigLanguage.INSTANCE)

    /** Template text outside the tags. */
    @JvmField val TEXT = t("TEXT")
    @JvmField val STATEMENT_BLOCK_START = t("STATEMENT_BLOCK_START")
    @JvmField val STATEMENT_BLOCK_END = t("STATEMENT_BLOCK_END")
    /**
     * IDENTIFIER here also covers operators, numbers and punctuation, which the Twig plug-in's
     * lexer gives token types of their own.
     */
    @JvmField val IDENTIFIER = t("IDENTIFIER")
    @JvmField val SINGLE_QUOTE = t("SINGLE_QUOTE")
    @JvmField val DOUBLE_QUOTE = t("DOUBLE_QUOTE")

    /** A string literal's text between its quotes. */
    @JvmField val STRING_TEXT = t("STRING_TEXT")
}

class TwigFile(project: Project, file: VirtualFile?, text: String) :
    PsiFileImpl(FILE, project, file, text, TwigLanguage.INSTANCE) {
    companion object {
        val FILE = IElementType("TWIG_FILE", TwigLanguage.INSTANCE)
        private val TAG = IElementType("TAG", TwigLanguage.INSTANCE)
    }

    private class Tag : PsiElementBase(TAG)

    /**
     * Only `{% … %}` tags are split into tokens; `{{ … }}` and `{# … #}` stay inside TEXT leaves,
     * unlike the Twig plug-in, whose lexer gives them their own block tokens.
     */
    init {
        var pos = 0
        fun leaf(parent: PsiElementBase, leaf: LeafPsiElement, end: Int) {
            leaf.setRange(pos, end)
            parent.addChild(leaf)
            pos = end
        }
        while (pos < text.length) {
            val start = text.indexOf("{%", pos).let { if (it < 0) text.length else it }
            if (start > pos) leaf(this, LeafPsiElement(TwigTokenTypes.TEXT), start)
            if (start == text.length) break
            val tag = Tag().also { addChild(it) }
            leaf(tag, LeafPsiElement(TwigTokenTypes.STATEMENT_BLOCK_START), pos + 2)
            while (pos < text.length && !text.startsWith("%}", pos)) {
                val c = text[pos]
                var end = pos + 1
                when {
                    c.isWhitespace() -> {
                        while (end < text.length && text[end].isWhitespace()) end++
                        leaf(tag, PsiWhiteSpaceImpl(), end)
                    }
                    c == '\'' || c == '"' -> {
                        val quote = if (c == '\'') TwigTokenTypes.SINGLE_QUOTE else TwigTokenTypes.DOUBLE_QUOTE
                        leaf(tag, LeafPsiElement(quote), end)
                        while (end < text.length && text[end] != c && !text.startsWith("%}", end)) end += if (text[end] == '\\') 2 else 1
                        end = minOf(end, text.length)
                        if (end > pos) leaf(tag, LeafPsiElement(TwigTokenTypes.STRING_TEXT), end)
                        if (pos < text.length && text[pos] == c) leaf(tag, LeafPsiElement(quote), pos + 1)
                    }
                    else -> {
                        // Names, operators and punctuation: one leaf per run up to white space, a quote or the tag's end.
                        while (end < text.length && !text[end].isWhitespace() && text[end] != '\'' && text[end] != '"' && !text.startsWith("%}", end)) end++
                        leaf(tag, LeafPsiElement(TwigTokenTypes.IDENTIFIER), end)
                    }
                }
            }
            if (pos < text.length) leaf(tag, LeafPsiElement(TwigTokenTypes.STATEMENT_BLOCK_END), pos + 2)
        }
        finishTree()
    }
}
