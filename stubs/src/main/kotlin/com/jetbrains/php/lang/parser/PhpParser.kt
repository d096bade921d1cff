// Stand-in for the PHP plug-in's parser: a recursive-descent PHP parser that builds the PHP tree with exact offsets.
package com.jetbrains.php.lang.parser

import com.intellij.psi.PsiWhiteSpaceImpl
import com.intellij.psi.TokenType
import com.intellij.psi.impl.LeafPsiElement
import com.intellij.psi.impl.PsiElementBase
import com.intellij.psi.impl.source.tree.PsiCommentImpl
import com.intellij.psi.tree.IElementType
import com.jetbrains.php.lang.lexer.PhpLexer
import com.jetbrains.php.lang.lexer.PhpToken
import com.jetbrains.php.lang.lexer.PhpTokenTypes as T
import com.jetbrains.php.lang.parser.PhpElementTypes as E
import com.jetbrains.php.lang.psi.elements.impl.*

class PhpParser private constructor(private val text: String, private val toks: List<PhpToken>, private val endOffset: Int) {
    companion object {
        /**
         * Parses [text] between [from] and [to] and adds the tree as children of [root] (no finishTree).
         * With [startInPhp] the range is PHP code from the start (no `<?php` needed).
         */
        fun parseInto(root: PsiElementBase, text: String, from: Int, to: Int, startInPhp: Boolean) {
            // The plug-in's PhpParser is a PsiParser driven by a PsiBuilder. This stub instead
            // lexes the range itself, splits strings, records marker events and then attaches PSI
            // elements directly under root, so every offset comes from the tokens.
            val tokens = expandStrings(text, PhpLexer(text, from, to, startInPhp).tokenize())
            val parser = PhpParser(text, tokens, to)
            parser.parseFile()
            parser.build(root)
        }

        private val trivia = setOf(TokenType.WHITE_SPACE, T.LINE_COMMENT, T.C_STYLE_COMMENT, T.DOC_COMMENT, T.INLINE_HTML, T.PHP_OPENING_TAG)

        /** Element classes by element type. */
        private fun create(type: IElementType): PsiElementBase = when (type) {
            E.RETURN -> PhpReturnImpl(type)
            E.NAMESPACE -> PhpNamespaceImpl(type)
            E.USE -> PhpUseImpl(type)
            E.CLASS -> PhpClassImpl(type)
            E.CLASS_METHOD -> MethodImpl(type)
            E.FUNCTION -> FunctionImpl(type)
            E.PARAMETER -> ParameterImpl(type)
            E.CLASS_FIELD, E.CLASS_CONSTANT, E.ENUM_CASE -> FieldImpl(type)
            E.ATTRIBUTE -> PhpAttributeImpl(type)
            E.VARIABLE -> VariableImpl(type)
            E.CLASS_REFERENCE -> ClassReferenceImpl(type)
            E.FUNCTION_CALL -> FunctionReferenceImpl(type)
            E.METHOD_REFERENCE -> MethodReferenceImpl(type)
            E.FIELD_REFERENCE -> FieldReferenceImpl(type)
            E.CLASS_CONSTANT_REFERENCE -> ClassConstantReferenceImpl(type)
            E.CONSTANT_REF -> ConstantReferenceImpl(type)
            E.NEW_EXPRESSION -> NewExpressionImpl(type)
            E.PARAMETER_LIST -> ParameterListImpl(type)
            E.STRING -> StringLiteralExpressionImpl(type)
            E.ARRAY_CREATION_EXPRESSION -> ArrayCreationExpressionImpl(type)
            E.HASH_ARRAY_ELEMENT -> ArrayHashElementImpl(type)
            E.ARRAY_ACCESS_EXPRESSION -> ArrayAccessExpressionImpl(type)
            E.ARRAY_INDEX -> ArrayIndexImpl(type)
            E.ASSIGNMENT_EXPRESSION -> AssignmentExpressionImpl(type)
            E.BINARY_EXPRESSION -> BinaryExpressionImpl(type)
            E.NUMBER, E.TERNARY_EXPRESSION, E.UNARY_EXPRESSION, E.CAST_EXPRESSION, E.PARENTHESIZED_EXPRESSION, E.CLOSURE,
            E.MATCH_EXPRESSION, E.CLONE_EXPRESSION, E.INCLUDE_EXPRESSION, E.PRINT_EXPRESSION, E.YIELD_EXPRESSION,
            E.THROW_EXPRESSION, E.LANGUAGE_CONSTRUCT -> PhpExpressionImpl(type)
            else -> PhpPsiElementImpl(type)
        }

        // ---- splitting "..." strings and heredocs into fragments and embedded expressions ----

        private fun expandStrings(text: String, tokens: List<PhpToken>): List<PhpToken> {
            // The plug-in's lexer emits string fragments, simple variables and {$...} parts as
            // tokens itself. Here whole DQ_STRING and HEREDOC tokens are cut into those token
            // types after lexing, and a list without such tokens is returned unchanged.
            if (tokens.none { it.type == PhpLexer.DQ_STRING || it.type == PhpLexer.HEREDOC }) return tokens
            val out = ArrayList<PhpToken>(tokens.size + 16)
            for (t in tokens) {
                when (t.type) {
                    PhpLexer.DQ_STRING -> expandDq(text, t, out)
                    PhpLexer.HEREDOC -> expandHeredoc(text, t, out)
                    else -> out.add(t)
                }
            }
            return out
        }

        private fun hasInterpolation(text: String, start: Int, end: Int): Boolean {
            var i = start
            while (i < end) {
                val c = text[i]
                if (c == '\\') { i += 2; continue }
                if (c == '$' && i + 1 < end && (PhpLexer.isNameStart(text[i + 1]) || text[i + 1] == '{')) return true
                if (c == '{' && i + 1 < end && text[i + 1] == '$') return true
                i++
            }
            return false
        }

        private fun expandDq(text: String, t: PhpToken, out: MutableList<PhpToken>) {
            val closed = t.end - t.start >= 2 && text[t.end - 1] == '"'
            val contentEnd = if (closed) t.end - 1 else t.end
            if (!hasInterpolation(text, t.start + 1, contentEnd)) {
                out.add(PhpToken(T.STRING_LITERAL, t.start, t.end))
                return
            }
            out.add(PhpToken(T.chLDOUBLE_QUOTE, t.start, t.start + 1))
            interpolate(text, t.start + 1, contentEnd, out)
            if (closed) out.add(PhpToken(T.chRDOUBLE_QUOTE, t.end - 1, t.end))
        }

        private fun expandHeredoc(text: String, t: PhpToken, out: MutableList<PhpToken>) {
            val headerEnd = text.indexOf('\n', t.start).let { if (it < 0 || it >= t.end) t.end else it + 1 }
            val header = text.substring(t.start, headerEnd)
            val label = header.removePrefix("<<<").trim().trim('\'', '"')
            // the closing label (with its indentation) at the end of the token, when present
            var closeStart = t.end
            if (text.startsWith(label, t.end - label.length) && t.end - label.length >= headerEnd) {
                closeStart = t.end - label.length
                while (closeStart > headerEnd && (text[closeStart - 1] == ' ' || text[closeStart - 1] == '\t')) closeStart--
            }
            out.add(PhpToken(T.HEREDOC_START, t.start, headerEnd))
            if (closeStart > headerEnd) {
                if (header.contains('\'') || !hasInterpolation(text, headerEnd, closeStart)) out.add(PhpToken(T.HEREDOC_CONTENTS, headerEnd, closeStart))
                else interpolate(text, headerEnd, closeStart, out)
            }
            if (closeStart < t.end) out.add(PhpToken(T.HEREDOC_END, closeStart, t.end))
        }

        /** Splits string contents into fragments, simple interpolations ($a, $a[0], $a->b) and {$expr} parts. */
        private fun interpolate(text: String, start: Int, end: Int, out: MutableList<PhpToken>) {
            var fragStart = start
            var i = start
            fun flush(upTo: Int) {
                if (upTo > fragStart) out.add(PhpToken(T.STRING_FRAGMENT, fragStart, upTo))
            }
            while (i < end) {
                val c = text[i]
                if (c == '\\') { i += 2; continue }
                if (c == '$' && i + 1 < end && PhpLexer.isNameStart(text[i + 1])) {
                    flush(i)
                    var j = i + 1
                    while (j < end && PhpLexer.isNamePart(text[j])) j++
                    out.add(PhpToken(T.VARIABLE, i, j))
                    if (j < end && text[j] == '[') {
                        val close = text.indexOf(']', j)
                        if (close in (j + 1) until end) {
                            out.add(PhpToken(T.chLBRACKET, j, j + 1))
                            val inner = text.substring(j + 1, close)
                            val type = when {
                                inner.startsWith("$") -> T.VARIABLE
                                inner.trimStart('-').all { it.isDigit() } -> T.INTEGER_LITERAL
                                else -> T.IDENTIFIER
                            }
                            out.add(PhpToken(type, j + 1, close))
                            out.add(PhpToken(T.chRBRACKET, close, close + 1))
                            j = close + 1
                        }
                    } else if (j + 2 < end && text.startsWith("->", j) && PhpLexer.isNameStart(text[j + 2])) {
                        out.add(PhpToken(T.ARROW, j, j + 2))
                        var k = j + 2
                        while (k < end && PhpLexer.isNamePart(text[k])) k++
                        out.add(PhpToken(T.IDENTIFIER, j + 2, k))
                        j = k
                    }
                    i = j
                    fragStart = i
                    continue
                }
                if ((c == '{' && i + 1 < end && text[i + 1] == '$') || (c == '$' && i + 1 < end && text[i + 1] == '{')) {
                    flush(i)
                    val open = if (c == '{') 1 else 2
                    val close = matchingBrace(text, i + open - 1, end)
                    out.add(PhpToken(T.EXPR_SUBST_BEGIN, i, i + open))
                    val innerEnd = if (close < 0) end else close
                    out.addAll(expandStrings(text, PhpLexer(text, i + open, innerEnd, true).tokenize()))
                    if (close >= 0) out.add(PhpToken(T.EXPR_SUBST_END, close, close + 1))
                    i = if (close < 0) end else close + 1
                    fragStart = i
                    continue
                }
                i++
            }
            flush(end)
        }

        private fun matchingBrace(text: String, open: Int, end: Int): Int {
            var depth = 0
            var i = open
            while (i < end) {
                when (text[i]) {
                    '{' -> depth++
                    '}' -> { depth--; if (depth == 0) return i }
                    '\'', '"' -> {
                        val q = text[i]
                        i++
                        while (i < end && text[i] != q) { if (text[i] == '\\') i++; i++ }
                    }
                }
                i++
            }
            return -1
        }
    }

    // ---- the marker builder ----

    private inner class Marker(val start: Int) {
        var type: IElementType? = null
        var factory: ((IElementType) -> PsiElementBase)? = null
        var end = -1
        var dropped = false
        val preceders = ArrayList<Marker>()

        fun done(type: IElementType, factory: ((IElementType) -> PsiElementBase)? = null) {
            this.type = type
            this.factory = factory
            var e = pos
            while (e > start && toks[e - 1].type in trivia) e--
            end = e
            events.add(Done(this))
        }

        fun drop() {
            dropped = true
        }

        fun precede(): Marker = Marker(start).also { preceders.add(it) }
    }

    private sealed class Event
    private class Start(val marker: PhpParser.Marker) : Event()
    private class Done(val marker: PhpParser.Marker) : Event()

    private val events = ArrayList<Event>()
    private var pos = 0

    private fun mark(): Marker = Marker(pos).also { events.add(Start(it)) }

    private fun skipTrivia() {
        while (pos < toks.size && toks[pos].type in trivia) pos++
    }

    private val eof: Boolean get() = pos >= toks.size
    private val type: IElementType? get() = toks.getOrNull(pos)?.type
    private val tokenText: String get() = toks.getOrNull(pos)?.let { text.substring(it.start, it.end) } ?: ""

    private fun advance() {
        if (pos < toks.size) pos++
        skipTrivia()
    }

    private fun advanceAs(type: IElementType) {
        toks.getOrNull(pos)?.type = type
        advance()
    }

    // Keywords reach the parser as IDENTIFIER. They get a kw type only when a rule consumes them
    // here, and that type overwrites the entry in the shared token list, so a word parsed as a
    // name keeps IDENTIFIER. In the plug-in, the lexer already gives reserved words their keyword
    // types.
    private fun advanceKeyword() = advanceAs(T.keyword(tokenText.lowercase()))

    /** The [n]-th non-trivia token after the current one. */
    private fun la(n: Int): PhpToken? {
        var i = pos
        var left = n
        while (i < toks.size) {
            i++
            while (i < toks.size && toks[i].type in trivia) i++
            if (--left == 0) return toks.getOrNull(i)
        }
        return null
    }

    private fun laText(n: Int): String = la(n)?.let { text.substring(it.start, it.end) } ?: ""
    private fun laIs(n: Int, type: IElementType) = la(n)?.type == type

    private fun isKw(word: String): Boolean = type == T.IDENTIFIER && tokenText.equals(word, ignoreCase = true)
    private val operatorTypes: Set<IElementType> = T.operatorTexts.map { T.operatorType(it) }.toSet()
    private fun isOp(op: String): Boolean = type in operatorTypes && tokenText == op
    private fun isName(): Boolean = type == T.IDENTIFIER

    private fun expectOp(op: String): Boolean {
        if (isOp(op)) { advance(); return true }
        return false
    }

    /** Wraps the current token in an error element so that parsing always moves on. */
    private fun errorToken() {
        if (eof) return
        val m = mark()
        advance()
        m.done(E.ERROR_ELEMENT)
    }

    private fun semicolon() {
        if (isOp(";")) advance() else if (type == T.PHP_CLOSING_TAG) advance()
    }

    // ---- building the tree ----

    fun build(root: PsiElementBase) {
        val stack = ArrayList<PsiElementBase>()
        stack.add(root)
        var cur = 0
        fun offsetAt(i: Int) = if (i < toks.size) toks[i].start else endOffset
        fun flushTo(i: Int) {
            while (cur < i && cur < toks.size) {
                stack.last().addChild(leaf(toks[cur]))
                cur++
            }
        }

        fun emitStart(m: Marker) {
            for (p in m.preceders) if (p.type != null) emitStart(p)
            flushTo(m.start)
            val element = m.factory?.invoke(m.type!!) ?: create(m.type!!)
            element.setRange(offsetAt(maxOf(m.start, cur)), offsetAt(maxOf(m.start, cur)))
            stack.last().addChild(element)
            stack.add(element)
            elementOf[m] = element
        }
        for (event in events) {
            when (event) {
                is Start -> if (!event.marker.dropped && event.marker.type != null) emitStart(event.marker)
                is Done -> {
                    val element = elementOf[event.marker] ?: continue
                    flushTo(event.marker.end)
                    while (stack.size > 1) {
                        val top = stack.removeAt(stack.size - 1)
                        if (top === element) break
                    }
                }
            }
        }
        flushTo(toks.size)
    }

    private val elementOf = HashMap<Marker, PsiElementBase>()

    private fun leaf(t: PhpToken): PsiElementBase {
        val element = when (t.type) {
            TokenType.WHITE_SPACE -> PsiWhiteSpaceImpl()
            T.LINE_COMMENT, T.C_STYLE_COMMENT -> PsiCommentImpl(t.type)
            T.DOC_COMMENT -> return PhpDocCommentImplHelpers.parse(text, t.start, t.end)
            else -> LeafPsiElement(t.type)
        }
        element.setRange(t.start, t.end)
        return element
    }

    // ---- statements ----

    fun parseFile() {
        skipTrivia()
        while (!eof) {
            val before = pos
            parseStatement(topLevel = true)
            if (pos == before) errorToken()
        }
    }

    private fun parseStatements(until: () -> Boolean) {
        while (!eof && !until()) {
            val before = pos
            parseStatement()
            if (pos == before) errorToken()
        }
    }

    private fun parseBlock() {
        val m = mark()
        advance() // {
        parseStatements { isOp("}") }
        expectOp("}")
        m.done(E.GROUP_STATEMENT)
    }

    /** A statement body: a block, a single statement, or (after `:`) statements up to one of [endWords]. */
    private fun parseBody(vararg endWords: String) {
        if (isOp(":") && endWords.isNotEmpty()) {
            advance()
            val m = mark()
            parseStatements { endWords.any { isKw(it) } }
            m.done(E.GROUP_STATEMENT)
        } else parseStatement()
    }

    private fun parseParenthesized() {
        if (!isOp("(")) return
        advance()
        if (!isOp(")")) parseExpression()
        expectOp(")")
    }

    private fun parseStatement(topLevel: Boolean = false) {
        if (eof) return
        if (isOp("{")) return parseBlock()
        if (isOp(";") || type == T.PHP_CLOSING_TAG) return advance()
        if (type == T.PHP_ECHO_OPENING_TAG) {
            val m = mark()
            advance()
            parseExpressionList()
            semicolon()
            m.done(E.ECHO)
            return
        }
        if (type == T.ATTRIBUTE_START) {
            val next = attributedDeclarationKeyword()
            if (next != null) {
                val m = mark()
                parseAttributes()
                if (next == "function") parseFunctionDeclaration(m) else parseClass(m)
                return
            }
        }
        if (type == T.IDENTIFIER) {
            val word = tokenText.lowercase()
            val next = la(1)
            val nextText = laText(1)
            when (word) {
                "namespace" -> if (next?.type == T.IDENTIFIER || nextText == "{") return parseNamespace()
                "use" -> return parseUse()
                "abstract", "final", "readonly" -> if (next?.type == T.IDENTIFIER) return parseClass(mark())
                "class", "interface", "trait" -> if (next?.type == T.IDENTIFIER) return parseClass(mark())
                "enum" -> if (next?.type == T.IDENTIFIER && (laText(2) == "{" || laText(2) == ":" || laText(2).equals("implements", true))) return parseClass(mark())
                "function" -> if (next?.type == T.IDENTIFIER || (nextText == "&" && laIs(2, T.IDENTIFIER))) return parseFunctionDeclaration(mark())
                "const" -> return simpleStatement(E.CONST_STATEMENT) {
                    while (!eof && !isOp(";") && type != T.PHP_CLOSING_TAG) {
                        val c = mark()
                        if (isName()) advanceAs(T.IDENTIFIER)
                        if (expectOp("=")) parseExpression()
                        c.done(E.CLASS_CONSTANT)
                        if (!expectOp(",")) break
                    }
                }
                "return" -> return simpleStatement(E.RETURN) { if (!isOp(";") && type != T.PHP_CLOSING_TAG) parseExpression() }
                "if" -> return parseIf()
                "while" -> {
                    val m = mark(); advanceKeyword(); parseParenthesized(); parseBody("endwhile")
                    if (isKw("endwhile")) { advanceKeyword(); semicolon() }
                    m.done(E.WHILE); return
                }
                "do" -> {
                    val m = mark(); advanceKeyword(); parseStatement()
                    if (isKw("while")) { advanceKeyword(); parseParenthesized() }
                    semicolon(); m.done(E.DO_WHILE); return
                }
                "for" -> return parseFor()
                "foreach" -> return parseForeach()
                "switch" -> return parseSwitch()
                "try" -> return parseTry()
                "break", "continue" -> return simpleStatement(if (word == "break") E.BREAK else E.CONTINUE) {
                    if (!isOp(";") && type != T.PHP_CLOSING_TAG) parseExpression()
                }
                "echo" -> return simpleStatement(E.ECHO) { parseExpressionList() }
                "global" -> return simpleStatement(E.GLOBAL) { parseExpressionList() }
                "static" -> if (next?.type == T.VARIABLE) return simpleStatement(E.STATIC_STATEMENT) { parseExpressionList() }
                "unset" -> if (nextText == "(") return simpleStatement(E.UNSET) {
                    advance()
                    parseExpressionList()
                    expectOp(")")
                }
                "declare" -> if (nextText == "(") {
                    val m = mark(); advanceKeyword(); advance()
                    parseExpressionList()
                    expectOp(")")
                    if (isOp("{") || isOp(":")) parseBody("enddeclare") else semicolon()
                    if (isKw("enddeclare")) { advanceKeyword(); semicolon() }
                    m.done(E.DECLARE); return
                }
                "goto" -> return simpleStatement(E.STATEMENT) { if (isName()) advance() }
            }
        }
        // expression statement
        val m = mark()
        if (parseExpression() == null) {
            m.drop()
            return
        }
        semicolon()
        m.done(E.STATEMENT)
    }

    private inline fun simpleStatement(type: IElementType, body: () -> Unit) {
        val m = mark()
        advanceKeyword()
        body()
        semicolon()
        m.done(type)
    }

    /** For #[...] at statement start: the declaration keyword after the attributes, or null for a closure. */
    private fun attributedDeclarationKeyword(): String? {
        var i = pos
        var depth = 0
        while (i < toks.size) {
            val t = toks[i]
            if (t.type !in trivia) {
                val s = text.substring(t.start, t.end)
                when {
                    t.type == T.ATTRIBUTE_START || s == "[" || s == "(" -> depth++
                    s == "]" || s == ")" -> depth--
                    depth == 0 && t.type == T.IDENTIFIER -> {
                        val w = s.lowercase()
                        if (w in setOf("abstract", "final", "readonly", "class", "interface", "trait", "enum")) return "class"
                        if (w == "function") {
                            var j = i + 1
                            while (j < toks.size && toks[j].type in trivia) j++
                            return if (toks.getOrNull(j)?.type == T.IDENTIFIER) "function" else null
                        }
                        return null
                    }
                    depth == 0 -> return null
                }
            }
            i++
        }
        return null
    }

    private fun parseExpressionList() {
        while (!eof) {
            if (parseExpression() == null) break
            if (!expectOp(",")) break
        }
    }

    private fun parseIf() {
        val m = mark()
        advanceKeyword()
        parseParenthesized()
        val alt = isOp(":")
        parseBody("elseif", "else", "endif")
        while (isKw("elseif") || (isKw("else") && la(1)?.let { text.substring(it.start, it.end).equals("if", true) } == true && !alt)) {
            val b = mark()
            if (isKw("else")) { advanceKeyword(); advanceKeyword() } else advanceKeyword()
            parseParenthesized()
            parseBody("elseif", "else", "endif")
            b.done(E.ELSE_IF)
        }
        if (isKw("else")) {
            val b = mark()
            advanceKeyword()
            parseBody("endif")
            b.done(E.ELSE)
        }
        if (alt && isKw("endif")) { advanceKeyword(); semicolon() }
        m.done(E.IF)
    }

    private fun parseFor() {
        val m = mark()
        advanceKeyword()
        if (expectOp("(")) {
            repeat(3) { n ->
                if (!isOp(";") && !isOp(")")) parseExpressionList()
                if (n < 2) expectOp(";")
            }
            expectOp(")")
        }
        parseBody("endfor")
        if (isKw("endfor")) { advanceKeyword(); semicolon() }
        m.done(E.FOR)
    }

    private fun parseForeach() {
        val m = mark()
        advanceKeyword()
        if (expectOp("(")) {
            parseExpression()
            if (isKw("as")) {
                advanceKeyword()
                parseExpression()
                if (expectOp("=>")) parseExpression()
            }
            expectOp(")")
        }
        parseBody("endforeach")
        if (isKw("endforeach")) { advanceKeyword(); semicolon() }
        m.done(E.FOREACH)
    }

    private fun parseSwitch() {
        val m = mark()
        advanceKeyword()
        parseParenthesized()
        val alt = isOp(":")
        if (isOp("{") || alt) {
            advance()
            while (!eof && !isOp("}") && !isKw("endswitch")) {
                if (isKw("case") || isKw("default")) {
                    val c = mark()
                    val isCase = isKw("case")
                    advanceKeyword()
                    if (isCase) parseExpression()
                    if (isOp(":") || isOp(";")) advance()
                    parseStatements { isKw("case") || isKw("default") || isOp("}") || isKw("endswitch") }
                    c.done(E.CASE)
                } else {
                    val before = pos
                    parseStatement()
                    if (pos == before) errorToken()
                }
            }
            if (alt && isKw("endswitch")) { advanceKeyword(); semicolon() } else expectOp("}")
        }
        m.done(E.SWITCH)
    }

    private fun parseTry() {
        val m = mark()
        advanceKeyword()
        if (isOp("{")) parseBlock()
        while (isKw("catch")) {
            val c = mark()
            advanceKeyword()
            if (expectOp("(")) {
                while (!eof && !isOp(")") && type != T.VARIABLE) {
                    if (isName() || type == T.NAMESPACE_RESOLUTION) parseClassReference() else if (!expectOp("|")) break
                }
                if (type == T.VARIABLE) single(E.VARIABLE)
                expectOp(")")
            }
            if (isOp("{")) parseBlock()
            c.done(E.CATCH)
        }
        if (isKw("finally")) {
            val f = mark()
            advanceKeyword()
            if (isOp("{")) parseBlock()
            f.done(E.FINALLY)
        }
        m.done(E.TRY)
    }

    private fun parseNamespace() {
        val m = mark()
        advanceKeyword()
        parseNameTokens()
        if (isOp("{")) {
            parseBlock()
            m.done(E.NAMESPACE)
            return
        }
        if (isOp(";") || type == T.PHP_CLOSING_TAG) pos++ // the body starts before the trivia: a doc comment there stays its statement's sibling
        val body = mark()
        skipTrivia()
        parseStatements { isKw("namespace") && (laIs(1, T.IDENTIFIER) || laText(1) == "{") }
        body.done(E.GROUP_STATEMENT)
        m.done(E.NAMESPACE)
    }

    /** Consumes a (qualified) name: identifiers and backslashes, as IDENTIFIER and NAMESPACE_RESOLUTION leaves. */
    private fun parseNameTokens(): Boolean {
        var any = false
        if (isKw("namespace") && laIs(1, T.NAMESPACE_RESOLUTION)) { advanceKeyword(); any = true }
        while (!eof) {
            if (type == T.NAMESPACE_RESOLUTION) { advance(); any = true; continue }
            if (type == T.IDENTIFIER) {
                advanceAs(T.IDENTIFIER)
                any = true
                if (type != T.NAMESPACE_RESOLUTION) break
                continue
            }
            break
        }
        return any
    }

    private fun parseUse() {
        val list = mark()
        advanceKeyword()
        if ((isKw("function") || isKw("const")) && !laIs(1, T.opCOMMA)) advanceKeyword()
        while (!eof && !isOp(";") && type != T.PHP_CLOSING_TAG) {
            val use = mark()
            if (isKw("function") || isKw("const")) advanceKeyword()
            parseNameTokens()
            if (isOp("{")) {
                use.drop()
                advance()
                while (!eof && !isOp("}")) {
                    val item = mark()
                    if (isKw("function") || isKw("const")) advanceKeyword()
                    parseNameTokens()
                    if (isKw("as")) { advanceKeyword(); if (isName()) advanceAs(T.IDENTIFIER) }
                    item.done(E.USE)
                    if (!expectOp(",")) break
                }
                expectOp("}")
            } else {
                if (isKw("as")) { advanceKeyword(); if (isName()) advanceAs(T.IDENTIFIER) }
                use.done(E.USE)
            }
            if (!expectOp(",")) break
        }
        semicolon()
        list.done(E.USE_LIST)
    }

    private fun parseAttributes() {
        while (type == T.ATTRIBUTE_START) {
            val list = mark()
            advance()
            while (!eof && !isOp("]")) {
                val attribute = mark()
                if (isName() || type == T.NAMESPACE_RESOLUTION) parseClassReference()
                if (isOp("(")) parseArguments()
                attribute.done(E.ATTRIBUTE)
                if (!expectOp(",")) break
            }
            expectOp("]")
            list.done(E.ATTRIBUTES_LIST)
        }
    }

    private fun parseClassReference() {
        val m = mark()
        parseNameTokens()
        m.done(E.CLASS_REFERENCE)
    }

    /** A, B, C after extends, implements or a trait use. */
    private fun parseClassReferences() {
        while (isName() || type == T.NAMESPACE_RESOLUTION) { parseClassReference(); if (!expectOp(",")) break }
    }

    /** The current token alone as an element of [type]. */
    private fun single(type: IElementType): Marker = mark().also { advance(); it.done(type) }

    private fun parseModifiers(words: Set<String>) {
        if (!(type == T.IDENTIFIER && tokenText.lowercase() in words)) return
        val m = mark()
        while (type == T.IDENTIFIER && tokenText.lowercase() in words) {
            advanceKeyword()
            // asymmetric visibility: private(set)
            if (isOp("(") && laText(1).equals("set", true) && laText(2) == ")") { advance(); advanceKeyword(); advance() }
        }
        m.done(E.MODIFIER_LIST)
    }

    /** class/interface/trait/enum declaration; [m] starts before its attributes. */
    private fun parseClass(m: Marker, anonymous: Boolean = false) {
        if (type == T.ATTRIBUTE_START) parseAttributes()
        parseModifiers(setOf("abstract", "final", "readonly"))
        if (!anonymous && (isKw("class") || isKw("interface") || isKw("trait") || isKw("enum"))) advanceKeyword()
        if (!anonymous && isName()) advanceAs(T.IDENTIFIER)
        if (isOp(":")) { advance(); parseType() }
        for ((word, listType) in listOf("extends" to E.EXTENDS_LIST, "implements" to E.IMPLEMENTS_LIST)) if (isKw(word)) {
            val l = mark(); advanceKeyword()
            parseClassReferences()
            l.done(listType)
        }
        if (isOp("{")) {
            advance()
            while (!eof && !isOp("}")) {
                val before = pos
                parseClassMember()
                if (pos == before) errorToken()
            }
            expectOp("}")
        }
        m.done(E.CLASS)
    }

    private val memberModifiers = setOf("public", "protected", "private", "static", "abstract", "final", "var", "readonly")

    private fun parseClassMember() {
        if (isOp(";")) return advance()
        val m = mark()
        parseAttributes()
        parseModifiers(memberModifiers)
        when {
            isKw("use") -> {
                advanceKeyword()
                parseClassReferences()
                if (isOp("{")) skipBalancedBraces(E.TRAIT_USE_RULES) else semicolon()
                m.done(E.TRAIT_USE)
            }
            isKw("case") -> {
                advanceKeyword()
                if (isName()) advanceAs(T.IDENTIFIER)
                if (expectOp("=")) parseExpression()
                semicolon()
                m.done(E.ENUM_CASE)
            }
            isKw("const") -> {
                advanceKeyword()
                if (isName() && la(1)?.type != T.opASGN && laText(1) != "=") parseType()
                while (isName()) {
                    val c = mark()
                    advanceAs(T.IDENTIFIER)
                    if (expectOp("=")) parseExpression()
                    c.done(E.CLASS_CONSTANT)
                    if (!expectOp(",")) break
                }
                semicolon()
                m.done(E.CLASS_CONSTANTS)
            }
            isKw("function") -> {
                parseFunctionRest()
                m.done(E.CLASS_METHOD)
            }
            type == T.VARIABLE || isName() || isOp("?") || isOp("(") || type == T.NAMESPACE_RESOLUTION -> {
                if (type != T.VARIABLE) parseType()
                while (type == T.VARIABLE) {
                    val f = mark()
                    advance()
                    if (expectOp("=")) parseExpression()
                    if (isOp("{")) skipBalancedBraces(E.PROPERTY_HOOKS) // property hooks
                    f.done(E.CLASS_FIELD)
                    if (!expectOp(",")) break
                }
                semicolon()
                m.done(E.CLASS_FIELDS)
            }
            else -> {
                if (pos == m.start) { m.drop(); return }
                m.done(E.ERROR_ELEMENT)
            }
        }
    }

    // Everything from the opening { to its matching } becomes one element of flat leaves, so the
    // rules inside a trait use and the bodies of property hooks are not parsed. The plug-in parses
    // trait use rules such as insteadof into elements of their own.
    private fun skipBalancedBraces(elementType: IElementType) {
        val m = mark()
        var depth = 0
        do {
            if (isOp("{")) depth++ else if (isOp("}")) depth--
            advance()
        } while (!eof && depth > 0)
        m.done(elementType)
    }

    private fun parseFunctionDeclaration(m: Marker) {
        parseFunctionRest()
        m.done(E.FUNCTION)
    }

    /** `function [&] name (params) [: type] {body}|;` from the function keyword. */
    private fun parseFunctionRest() {
        advanceKeyword()
        expectOp("&")
        if (isName()) advanceAs(T.IDENTIFIER)
        parseParameters()
        if (isOp(":")) { advance(); parseType() }
        if (isOp("{")) parseBlock() else semicolon()
    }

    private fun parseParameters() {
        if (!isOp("(")) return
        val m = mark()
        advance()
        while (!eof && !isOp(")")) {
            val p = mark()
            parseAttributes()
            val promoted = type == T.IDENTIFIER && tokenText.lowercase() in setOf("public", "protected", "private", "readonly")
            parseModifiers(setOf("public", "protected", "private", "readonly"))
            if (type != T.VARIABLE && !isOp("&") && !isOp("...")) parseType()
            expectOp("&")
            expectOp("...")
            if (type == T.VARIABLE) advance()
            if (expectOp("=")) parseExpression()
            if (isOp("{")) skipBalancedBraces(E.PROPERTY_HOOKS) // property hooks of promoted parameters
            if (pos == p.start) { p.drop(); break }
            p.done(E.PARAMETER, if (promoted) ::PromotedFieldParameterImpl else null)
            if (!expectOp(",")) break
        }
        expectOp(")")
        m.done(E.FUNCTION_PARAMETERS)
    }

    /** A type: ?A, A|B, A&B, (A&B)|null; class names become class references. */
    private fun parseType() {
        val m = mark()
        if (isOp("?")) advance()
        parseTypeAtom()
        while (isTypeSeparator()) {
            advance()
            parseTypeAtom()
        }
        if (pos == m.start) m.drop() else m.done(E.TYPE)
    }

    /** | or & between types (an & before a parameter variable is by-reference). */
    private fun isTypeSeparator(): Boolean = isOp("|") || (isOp("&") && !laIs(1, T.VARIABLE) && laText(1) != "...")

    private fun parseTypeAtom() {
        when {
            isOp("(") -> {
                advance()
                parseTypeAtom()
                while (isTypeSeparator()) { advance(); parseTypeAtom() }
                expectOp(")")
            }
            type == T.IDENTIFIER && tokenText.lowercase() in scalarTypeNames && !laIs(1, T.NAMESPACE_RESOLUTION) -> advanceAs(T.IDENTIFIER)
            isName() || type == T.NAMESPACE_RESOLUTION -> parseClassReference()
        }
    }

    // ---- expressions ----

    private val assignmentOps = setOf("=", "+=", "-=", "*=", "/=", ".=", "%=", "**=", "&=", "|=", "^=", "<<=", ">>=", "??=")

    private fun binaryPrecedence(): Int {
        if (type == T.IDENTIFIER) return when (tokenText.lowercase()) {
            "or" -> 1
            "xor" -> 2
            "and" -> 3
            "instanceof" -> 18
            else -> -1
        }
        if (type !in operatorTypes) return -1
        return when (tokenText) {
            "?" -> 5
            "??" -> 6
            "||" -> 7
            "&&" -> 8
            "|" -> 9
            "^" -> 10
            "&" -> 11
            "==", "!=", "===", "!==", "<>", "<=>" -> 12
            "<", "<=", ">", ">=" -> 13
            "." -> 14
            "<<", ">>" -> 15
            "+", "-" -> 16
            "*", "/", "%" -> 17
            "**" -> 20
            else -> -1
        }
    }

    /** Parses an expression whose operators bind at least as tight as [minPrecedence]; null when there is none. */
    private fun parseExpression(minPrecedence: Int = 0): Marker? {
        var left = parseUnary() ?: return null
        while (true) {
            val precedence = binaryPrecedence()
            if (precedence < 0 || precedence < minPrecedence) break
            val m = left.precede()
            if (tokenText == "?") {
                advance()
                if (!isOp(":")) parseExpression(4)
                expectOp(":")
                parseExpression(6)
                m.done(E.TERNARY_EXPRESSION)
            } else {
                val op = tokenText.lowercase()
                if (type == T.IDENTIFIER) advanceKeyword() else advance()
                if (op == "instanceof") {
                    if (isName() || type == T.NAMESPACE_RESOLUTION) {
                        if (laIs(1, T.SCOPE_RESOLUTION) || laIs(1, T.ARROW)) parseUnary() else parseClassReference()
                    } else parseUnary()
                } else {
                    val rightAssoc = op == "??" || op == "**"
                    parseExpression(if (rightAssoc) precedence else precedence + 1)
                }
                m.done(E.BINARY_EXPRESSION)
            }
            left = m
        }
        return left
    }

    private fun parseUnary(): Marker? {
        if (eof) return null
        val t = tokenText
        if (type == T.CAST) {
            val m = mark(); advance(); parseExpression(19); m.done(E.CAST_EXPRESSION); return m
        }
        if (type in operatorTypes) {
            when (t) {
                "!" -> { val m = mark(); advance(); parseExpression(18); m.done(E.UNARY_EXPRESSION); return m }
                "-", "+", "~", "@", "&", "..." -> {
                    val m = mark(); advance(); parseExpression(if (t == "&" || t == "...") 4 else 19); m.done(E.UNARY_EXPRESSION); return m
                }
                "++", "--" -> { val m = mark(); advance(); parseExpression(19); m.done(E.UNARY_EXPRESSION); return m }
            }
        }
        if (type == T.IDENTIFIER) {
            when (t.lowercase()) {
                "new" -> return postfix(parseNew())
                "clone" -> { val m = mark(); advanceKeyword(); parseExpression(19); m.done(E.CLONE_EXPRESSION); return m }
                "print" -> { val m = mark(); advanceKeyword(); parseExpression(4); m.done(E.PRINT_EXPRESSION); return m }
                "yield" -> {
                    val m = mark(); advanceKeyword()
                    if (isKw("from")) advanceKeyword()
                    if (!isOp(";") && !isOp(")") && !isOp(",") && !isOp("]")) {
                        parseExpression(4)
                        if (expectOp("=>")) parseExpression(4)
                    }
                    m.done(E.YIELD_EXPRESSION); return m
                }
                "throw" -> { val m = mark(); advanceKeyword(); parseExpression(0); m.done(E.THROW_EXPRESSION); return m }
                "include", "include_once", "require", "require_once" -> {
                    val m = mark(); advanceKeyword(); parseExpression(4); m.done(E.INCLUDE_EXPRESSION); return m
                }
            }
        }
        val primary = parsePrimary() ?: return null
        return postfix(primary)
    }

    /** Member accesses, calls, index accesses, ++/-- and assignments after [start]. */
    private fun postfix(start: Marker): Marker {
        var e = start
        while (!eof) {
            when {
                type == T.ARROW || type == T.NULLSAFE_ARROW -> {
                    val m = e.precede()
                    advance()
                    when {
                        type == T.IDENTIFIER -> advanceAs(T.IDENTIFIER)
                        type == T.VARIABLE -> single(E.VARIABLE)
                        isOp("{") -> { advance(); parseExpression(); expectOp("}") }
                    }
                    if (isOp("(")) { parseArguments(); m.done(E.METHOD_REFERENCE) } else m.done(E.FIELD_REFERENCE)
                    e = m
                }
                type == T.SCOPE_RESOLUTION -> {
                    val m = e.precede()
                    advance()
                    when {
                        type == T.IDENTIFIER -> {
                            advanceAs(T.IDENTIFIER)
                            if (isOp("(")) { parseArguments(); m.done(E.METHOD_REFERENCE) } else m.done(E.CLASS_CONSTANT_REFERENCE)
                        }
                        type == T.VARIABLE -> {
                            advance()
                            if (isOp("(")) { parseArguments(); m.done(E.METHOD_REFERENCE) } else m.done(E.FIELD_REFERENCE)
                        }
                        isOp("{") -> {
                            advance(); parseExpression(); expectOp("}")
                            if (isOp("(")) parseArguments()
                            m.done(E.METHOD_REFERENCE)
                        }
                        else -> m.done(E.CLASS_CONSTANT_REFERENCE)
                    }
                    e = m
                }
                isOp("[") -> {
                    val m = e.precede()
                    val index = mark()
                    advance()
                    if (!isOp("]")) parseExpression()
                    expectOp("]")
                    index.done(E.ARRAY_INDEX)
                    m.done(E.ARRAY_ACCESS_EXPRESSION)
                    e = m
                }
                isOp("(") -> {
                    val m = e.precede()
                    parseArguments()
                    m.done(E.FUNCTION_CALL)
                    e = m
                }
                isOp("++") || isOp("--") -> {
                    val m = e.precede()
                    advance()
                    m.done(E.UNARY_EXPRESSION)
                    e = m
                }
                type in operatorTypes && tokenText in assignmentOps -> {
                    val m = e.precede()
                    advance()
                    expectOp("&")
                    parseExpression(4)
                    m.done(E.ASSIGNMENT_EXPRESSION)
                    return m
                }
                else -> return e
            }
        }
        return e
    }

    private fun parseArguments() {
        val m = mark()
        advance() // (
        while (!eof && !isOp(")")) {
            if (isOp(";") || isOp("}")) break
            if ((type == T.IDENTIFIER) && la(1)?.type == T.opCOLON) {
                advanceAs(T.IDENTIFIER)
                advance()
            }
            if (isOp("...") && laText(1) == ")") { advance(); break }
            if (parseExpression() == null) {
                if (isOp(",")) { advance(); continue }
                errorToken()
                continue
            }
            if (!expectOp(",")) break
        }
        expectOp(")")
        m.done(E.PARAMETER_LIST)
    }

    private fun parseNew(): Marker {
        val m = mark()
        advanceKeyword()
        when {
            isKw("class") -> {
                advanceKeyword()
                if (isOp("(")) parseArguments()
                parseClass(mark(), anonymous = true)
                m.done(E.NEW_EXPRESSION)
                return m
            }
            type == T.ATTRIBUTE_START -> {
                // new #[Attr] class
                val c = mark()
                parseAttributes()
                if (isKw("class")) advanceKeyword()
                if (isOp("(")) parseArguments()
                parseClass(c, anonymous = true)
                m.done(E.NEW_EXPRESSION)
                return m
            }
            isName() || type == T.NAMESPACE_RESOLUTION -> parseClassReference()
            type == T.VARIABLE -> {
                var v = single(E.VARIABLE)
                while (type == T.ARROW || type == T.NULLSAFE_ARROW || type == T.SCOPE_RESOLUTION || isOp("[")) {
                    val outer = v.precede()
                    if (isOp("[")) {
                        val index = mark(); advance(); if (!isOp("]")) parseExpression(); expectOp("]"); index.done(E.ARRAY_INDEX)
                        outer.done(E.ARRAY_ACCESS_EXPRESSION)
                    } else {
                        advance()
                        if (type == T.IDENTIFIER || type == T.VARIABLE) advance()
                        outer.done(E.FIELD_REFERENCE)
                    }
                    v = outer
                }
            }
            isOp("(") -> {
                val p = mark(); advance(); parseExpression(); expectOp(")"); p.done(E.PARENTHESIZED_EXPRESSION)
            }
        }
        if (isOp("(")) parseArguments()
        m.done(E.NEW_EXPRESSION)
        return m
    }

    private fun parsePrimary(): Marker? {
        val t = type ?: return null
        when (t) {
            T.VARIABLE -> return single(E.VARIABLE)
            T.DOLLAR -> {
                val m = mark(); advance()
                if (isOp("{")) { advance(); parseExpression(); expectOp("}") } else if (type == T.VARIABLE || type == T.DOLLAR) parsePrimary()
                m.done(E.VARIABLE); return m
            }
            T.INTEGER_LITERAL, T.FLOAT_LITERAL -> return single(E.NUMBER)
            T.STRING_LITERAL_SINGLE_QUOTE, T.STRING_LITERAL -> return single(E.STRING)
            T.EXEC_COMMAND -> return single(E.LANGUAGE_CONSTRUCT)
            T.chLDOUBLE_QUOTE -> {
                val m = mark(); advance()
                parseInterpolatedParts { type == T.chRDOUBLE_QUOTE }
                if (type == T.chRDOUBLE_QUOTE) advance()
                m.done(E.STRING); return m
            }
            T.HEREDOC_START -> {
                val m = mark(); advance()
                parseInterpolatedParts { type == T.HEREDOC_END }
                if (type == T.HEREDOC_END) advance()
                m.done(E.STRING); return m
            }
            T.ATTRIBUTE_START -> {
                val m = mark()
                parseAttributes()
                if (isKw("static") || isKw("function") || isKw("fn")) return parseClosure(m)
                m.done(E.ERROR_ELEMENT); return m
            }
            T.CAST -> return null
        }
        if (isOp("[")) return parseArray("[", "]")
        if (isOp("(")) {
            val m = mark(); advance(); parseExpression(); expectOp(")"); m.done(E.PARENTHESIZED_EXPRESSION); return m
        }
        if (t == T.NAMESPACE_RESOLUTION) return parseNameExpression()
        if (t != T.IDENTIFIER) return null
        val word = tokenText.lowercase()
        val next = laText(1)
        when (word) {
            "function", "fn" -> if (next == "(" || next == "&") return parseClosure(mark())
            "static" -> if (laText(1).lowercase() in setOf("function", "fn")) return parseClosure(mark())
            "array" -> if (next == "(") return parseArray("(", ")", keyword = true)
            "list" -> if (next == "(") return parseArray("(", ")", keyword = true)
            "match" -> if (next == "(") return parseMatch()
            "isset", "empty", "exit", "die", "eval" -> {
                val m = mark(); advanceKeyword()
                if (isOp("(")) parseArguments()
                m.done(E.LANGUAGE_CONSTRUCT); return m
            }
        }
        return parseNameExpression()
    }

    /** A name: a function call, a class before ::, or a constant. */
    private fun parseNameExpression(): Marker {
        val m = mark()
        parseNameTokens()
        when {
            isOp("(") -> { parseArguments(); m.done(E.FUNCTION_CALL) }
            type == T.SCOPE_RESOLUTION -> m.done(E.CLASS_REFERENCE)
            else -> m.done(E.CONSTANT_REF)
        }
        return m
    }

    private fun parseInterpolatedParts(end: () -> Boolean) {
        while (!eof && !end()) {
            when (type) {
                T.STRING_FRAGMENT, T.HEREDOC_CONTENTS -> advance()
                T.VARIABLE -> {
                    val v = single(E.VARIABLE)
                    if (isOp("[")) {
                        val outer = v.precede()
                        val index = mark(); advance()
                        when (type) {
                            T.VARIABLE -> single(E.VARIABLE)
                            T.INTEGER_LITERAL -> single(E.NUMBER)
                            T.IDENTIFIER -> single(E.STRING)
                        }
                        expectOp("]")
                        index.done(E.ARRAY_INDEX)
                        outer.done(E.ARRAY_ACCESS_EXPRESSION)
                    } else if (type == T.ARROW) {
                        val outer = v.precede()
                        advance()
                        if (type == T.IDENTIFIER) advance()
                        outer.done(E.FIELD_REFERENCE)
                    }
                }
                T.EXPR_SUBST_BEGIN -> {
                    advance()
                    while (!eof && type != T.EXPR_SUBST_END && !end()) {
                        val before = pos
                        parseExpression()
                        if (pos == before) errorToken()
                    }
                    if (type == T.EXPR_SUBST_END) advance()
                }
                else -> errorToken()
            }
        }
    }

    private fun parseArray(open: String, close: String, keyword: Boolean = false): Marker {
        val m = mark()
        if (keyword) advanceKeyword()
        advance() // open
        while (!eof && !isOp(close)) {
            if (isOp(",")) { advance(); continue }
            if (isOp(";") || (isOp("}") && close != "}")) break
            val element = mark()
            val value = mark()
            if (parseExpression() == null) {
                value.drop(); element.drop()
                errorToken()
                continue
            }
            if (isOp("=>")) {
                value.done(E.ARRAY_KEY)
                advance()
                val v = mark()
                if (parseExpression() == null) v.drop() else v.done(E.ARRAY_VALUE)
                element.done(E.HASH_ARRAY_ELEMENT)
            } else {
                value.done(E.ARRAY_VALUE)
                element.drop()
            }
            if (!expectOp(",")) break
        }
        expectOp(close)
        m.done(E.ARRAY_CREATION_EXPRESSION)
        return m
    }

    private fun parseClosure(m: Marker): Marker {
        val function = mark()
        if (isKw("static")) advanceKeyword()
        val arrow = isKw("fn")
        advanceKeyword()
        expectOp("&")
        parseParameters()
        if (isKw("use")) {
            val uses = mark()
            advanceKeyword()
            if (expectOp("(")) {
                while (!eof && !isOp(")")) {
                    expectOp("&")
                    if (type == T.VARIABLE) single(E.VARIABLE) else break
                    if (!expectOp(",")) break
                }
                expectOp(")")
            }
            uses.done(E.CLOSURE_USES)
        }
        if (isOp(":")) { advance(); parseType() }
        if (arrow) {
            if (expectOp("=>")) parseExpression(4)
        } else if (isOp("{")) parseBlock()
        function.done(E.FUNCTION)
        m.done(E.CLOSURE)
        return m
    }

    private fun parseMatch(): Marker {
        val m = mark()
        advanceKeyword()
        parseParenthesized()
        if (expectOp("{")) {
            while (!eof && !isOp("}")) {
                val arm = mark()
                if (isKw("default")) advanceKeyword() else parseExpressionList()
                if (expectOp("=>")) parseExpression()
                if (pos == arm.start) { arm.drop(); errorToken(); continue }
                arm.done(E.MATCH_ARM)
                if (!expectOp(",")) break
            }
            expectOp("}")
        }
        m.done(E.MATCH_EXPRESSION)
        return m
    }
}
