// Stand-in for the PHP plug-in's lexer: splits PHP file text (and inline HTML) into tokens with exact offsets.
package com.jetbrains.php.lang.lexer

import com.intellij.psi.TokenType
import com.intellij.psi.tree.IElementType
import com.jetbrains.php.lang.lexer.PhpTokenTypes as T

/** One token: its type and [start, end) offsets into the text. */
class PhpToken(var type: IElementType, val start: Int, val end: Int)

/**
 * Lexes [text] between [from] and [to]. Outside `<?php` the text is INLINE_HTML unless [startInPhp].
 * Double-quoted strings and heredocs come out as single raw tokens ([DQ_STRING], [HEREDOC]); the parser
 * splits them into fragments and embedded expressions.
 */
class PhpLexer(private val text: String, private val from: Int = 0, private val to: Int = text.length, private val startInPhp: Boolean = false) {
    companion object {
        /** Raw token of a whole "..." string; the parser splits it. */
        val DQ_STRING = IElementType("DQ_STRING", null)

        /** Raw token of a whole heredoc or nowdoc; the parser splits it. */
        val HEREDOC = IElementType("HEREDOC", null)

        private val castRegex = Regex("""\(\s*(int|integer|bool|boolean|float|double|real|string|array|object|unset|binary)\s*\)""", RegexOption.IGNORE_CASE)

        fun isNameStart(c: Char) = c == '_' || c.isLetter() || c.code >= 0x80
        fun isNamePart(c: Char) = c == '_' || c.isLetterOrDigit() || c.code >= 0x80
    }

    private var pos = from
    private val tokens = ArrayList<PhpToken>()

    fun tokenize(): List<PhpToken> {
        var inPhp = startInPhp
        while (pos < to) {
            if (!inPhp) {
                val open = findOpenTag(pos)
                if (open > pos) add(T.INLINE_HTML, open)
                if (open >= to) break
                if (text.startsWith("<?=", pos)) add(T.PHP_ECHO_OPENING_TAG, pos + 3)
                else if (text.regionMatches(pos, "<?php", 0, 5, ignoreCase = true)) add(T.PHP_OPENING_TAG, pos + 5)
                else add(T.PHP_OPENING_TAG, pos + 2)
                inPhp = true
                continue
            }
            if (text.startsWith("?>", pos)) {
                add(T.PHP_CLOSING_TAG, pos + 2)
                inPhp = false
                continue
            }
            lexPhpToken()
        }
        return tokens
    }

    private fun findOpenTag(start: Int): Int {
        var i = text.indexOf("<?", start)
        while (i in 0 until to) {
            if (text.regionMatches(i, "<?php", 0, 5, ignoreCase = true) || text.startsWith("<?=", i)) return i
            // a bare <? counts only when followed by white space (short open tag)
            if (i + 2 < to && text[i + 2].isWhitespace()) return i
            i = text.indexOf("<?", i + 2)
        }
        return to
    }

    private fun add(type: IElementType, end: Int) {
        val e = minOf(end, to)
        tokens.add(PhpToken(type, pos, e))
        pos = e
    }

    private fun ch(i: Int): Char = if (i < to) text[i] else '\u0000'

    private fun lexPhpToken() {
        val c = text[pos]
        when {
            c.isWhitespace() -> {
                var i = pos
                while (i < to && text[i].isWhitespace()) i++
                add(TokenType.WHITE_SPACE, i)
            }
            c == '#' && ch(pos + 1) == '[' -> add(T.ATTRIBUTE_START, pos + 2)
            c == '#' || (c == '/' && ch(pos + 1) == '/') -> {
                var i = pos
                while (i < to && text[i] != '\n' && text[i] != '\r' && !text.startsWith("?>", i)) i++
                add(T.LINE_COMMENT, i)
            }
            c == '/' && ch(pos + 1) == '*' -> {
                val close = text.indexOf("*/", pos + 2).let { if (it < 0 || it + 2 > to) to else it + 2 }
                val isDoc = ch(pos + 2) == '*' && close - pos > 4 && !text.startsWith("/**/", pos)
                add(if (isDoc) T.DOC_COMMENT else T.C_STYLE_COMMENT, close)
            }
            c == '$' && isNameStart(ch(pos + 1)) -> {
                var i = pos + 1
                while (i < to && isNamePart(text[i])) i++
                add(T.VARIABLE, i)
            }
            c == '$' -> add(T.DOLLAR, pos + 1)
            isNameStart(c) -> {
                var i = pos
                while (i < to && isNamePart(text[i])) i++
                add(T.IDENTIFIER, i)
            }
            c == '\\' -> add(T.NAMESPACE_RESOLUTION, pos + 1)
            c.isDigit() || (c == '.' && ch(pos + 1).isDigit()) -> lexNumber()
            c == '\'' -> add(T.STRING_LITERAL_SINGLE_QUOTE, quotedEnd('\''))
            c == '"' -> add(DQ_STRING, quotedEnd('"'))
            c == '`' -> add(T.EXEC_COMMAND, quotedEnd('`'))
            c == '<' && text.startsWith("<<<", pos) && heredocEnd() > 0 -> add(HEREDOC, heredocEnd())
            c == '(' && castRegex.matchAt(text, pos)?.let { it.range.last < to } == true ->
                add(T.CAST, castRegex.matchAt(text, pos)!!.range.last + 1)
            else -> {
                val op = T.operatorTexts.firstOrNull { text.startsWith(it, pos) && pos + it.length <= to }
                if (op != null) add(T.operatorType(op), pos + op.length) else add(T.BAD_CHARACTER, pos + 1)
            }
        }
    }

    private fun lexNumber() {
        var i = pos
        if (text[i] == '0' && (ch(i + 1) == 'x' || ch(i + 1) == 'X' || ch(i + 1) == 'b' || ch(i + 1) == 'B' || ch(i + 1) == 'o' || ch(i + 1) == 'O')) {
            i += 2
            while (i < to && (text[i].isLetterOrDigit() || text[i] == '_')) i++
            add(T.INTEGER_LITERAL, i)
            return
        }
        var isFloat = false
        while (i < to && (text[i].isDigit() || text[i] == '_')) i++
        if (ch(i) == '.' && ch(i + 1).isDigit()) {
            isFloat = true
            i++
            while (i < to && (text[i].isDigit() || text[i] == '_')) i++
        }
        if ((ch(i) == 'e' || ch(i) == 'E') && (ch(i + 1).isDigit() || ((ch(i + 1) == '+' || ch(i + 1) == '-') && ch(i + 2).isDigit()))) {
            isFloat = true
            i += 2
            while (i < to && text[i].isDigit()) i++
        }
        add(if (isFloat) T.FLOAT_LITERAL else T.INTEGER_LITERAL, i)
    }

    /** The end of a quoted string that starts at [pos]; an unclosed string runs to the end. */
    private fun quotedEnd(quote: Char): Int {
        var i = pos + 1
        while (i < to) {
            when (text[i]) {
                '\\' -> i += 2
                quote -> return i + 1
                else -> i++
            }
        }
        return to
    }

    /** The end of a heredoc/nowdoc starting at [pos], or -1 when the text there is no heredoc. */
    private fun heredocEnd(): Int {
        var i = pos + 3
        while (ch(i) == ' ' || ch(i) == '\t') i++
        val quote = ch(i)
        if (quote == '\'' || quote == '"') i++
        val labelStart = i
        if (!isNameStart(ch(i))) return -1
        while (i < to && isNamePart(text[i])) i++
        val label = text.substring(labelStart, i)
        if (quote == '\'' || quote == '"') {
            if (ch(i) != quote) return -1
            i++
        }
        if (ch(i) == '\r') i++
        if (ch(i) != '\n') return -1
        i++
        // the closing label: at the start of a line after optional indentation, not followed by a name character
        var lineStart = i
        while (lineStart < to) {
            var j = lineStart
            while (j < to && (text[j] == ' ' || text[j] == '\t')) j++
            if (text.startsWith(label, j) && !isNamePart(ch(j + label.length))) return j + label.length
            val nl = text.indexOf('\n', lineStart)
            if (nl < 0 || nl >= to) break
            lineStart = nl + 1
        }
        return to
    }
}
