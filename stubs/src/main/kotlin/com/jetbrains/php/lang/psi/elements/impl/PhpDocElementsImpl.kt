// Stand-in for the PHP plug-in's PHPDoc elements: the comment, its tags, and the methods/properties that @method/@property declare.
package com.jetbrains.php.lang.psi.elements.impl

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiWhiteSpaceImpl
import com.intellij.psi.impl.LeafPsiElement
import com.intellij.psi.impl.PsiElementBase
import com.intellij.psi.tree.IElementType
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes as D
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag
import com.jetbrains.php.lang.parser.PhpElementTypes as E
import com.jetbrains.php.lang.psi.elements.Field
import com.jetbrains.php.lang.psi.elements.Parameter
import com.jetbrains.php.lang.psi.elements.PhpAttribute
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.PhpClassMember
import com.jetbrains.php.lang.psi.elements.PhpModifier
import com.jetbrains.php.lang.psi.resolve.types.PhpType

class PhpDocCommentImpl(type: IElementType) : PhpPsiElementImpl(type), PhpDocComment {
    override fun getTagElementsByName(name: String?): Array<PhpDocTag> = childrenOf<PhpDocTag>().filter { it.name == name }.toTypedArray()

    /** The declaration the comment documents: the next element after white space. */
    internal fun owner(): PsiElement? {
        val siblings = treeParentElement?.allChildren ?: return null
        return siblings.drop(siblings.indexOf(this) + 1).firstOrNull { it !is com.intellij.psi.PsiWhiteSpace }
    }
}

class PhpDocTagImpl(type: IElementType) : PhpPsiElementImpl(type), PhpDocTag {
    override fun getName(): String = firstLeaf(D.DOC_TAG_NAME)?.text ?: ""

    /** The type written after the tag name (after static for @method). */
    override fun getType(): PhpType {
        val inner = childOf<PhpDocMethodImpl>() ?: childOf<PhpDocPropertyImpl>()
        if (inner is PhpDocMethodImpl) return inner.getLocalType(true)
        if (inner is PhpDocPropertyImpl) return inner.type
        return PhpDocCommentImplHelpers.resolveDocType(this, typeText(kids.dropWhile { it.elementType != D.DOC_TAG_NAME }.drop(1)))
    }
}

/** The type text at the start of [tokens] (skipping leading white space); stops at a variable or at white space outside <...>. */
internal fun typeText(tokens: List<PsiElementBase>): String {
    val sb = StringBuilder()
    var depth = 0
    for (t in tokens.dropWhile { it is com.intellij.psi.PsiWhiteSpace }) {
        if (t.elementType == D.DOC_VARIABLE && depth == 0) break
        if (t is com.intellij.psi.PsiWhiteSpace) {
            if (depth == 0) break
            continue
        }
        if (!t.isLeaf) break
        when (t.text) {
            "<", "{" -> depth++
            ">", "}" -> depth--
        }
        sb.append(t.text)
    }
    return sb.toString()
}

/** A member a PHPDoc tag declares: it belongs to the class the comment documents. */
abstract class PhpDocMemberImpl(type: IElementType) : PhpPsiElementImpl(type), PhpClassMember {
    override fun getContainingClass(): PhpClass? = (ancestors().firstOrNull { it is PhpDocCommentImpl } as PhpDocCommentImpl?)?.owner() as? PhpClass
    override fun getFQN(): String? = containingClass?.fqn?.let { "$it.$name" }
    override fun getNamespaceName(): String = containingClass?.namespaceName ?: "\\"
    override fun getDocComment(): PhpDocComment? = null
}

class PhpDocMethodImpl(type: IElementType) : PhpDocMemberImpl(type), PhpDocMethod {
    override fun getNameIdentifier(): PsiElement? {
        val paren = kids.indexOfFirst { it.text == "(" }
        val before = if (paren < 0) kids else kids.subList(0, paren)
        return before.lastOrNull { it.elementType == D.DOC_IDENTIFIER }
    }

    override fun getName(): String? = nameIdentifier?.text
    override fun isStatic(): Boolean {
        val name = nameIdentifier
        return kids.takeWhile { it != name }.any { it.elementType == D.DOC_IDENTIFIER && it.text == "static" }
    }

    override fun getModifier(): PhpModifier = PhpModifier(PhpModifier.Access.PUBLIC, isStatic)
    override fun getAccess(): PhpModifier.Access = PhpModifier.Access.PUBLIC
    override fun getAttributes(): Collection<PhpAttribute> = emptyList()
    override fun getAttributes(fqn: String): Collection<PhpAttribute> = emptyList()
    override fun getParameters(): Array<Parameter> = emptyArray()
    override fun isClosure(): Boolean = false
    override fun getLocalType(resolve: Boolean): PhpType {
        val name = nameIdentifier ?: return PhpType.EMPTY
        val before = kids.takeWhile { it != name }.dropWhile { it.elementType == D.DOC_IDENTIFIER && it.text == "static" || it is com.intellij.psi.PsiWhiteSpace }
        return PhpDocCommentImplHelpers.resolveDocType(this, typeText(before))
    }

    override fun getType(): PhpType = getLocalType(true)
}

class PhpDocPropertyImpl(type: IElementType) : PhpDocMemberImpl(type), Field {
    override fun getNameIdentifier(): PsiElement? = firstLeaf(D.DOC_VARIABLE)
    override fun getName(): String? = nameIdentifier?.text?.removePrefix("$")
    override fun getModifier(): PhpModifier = PhpModifier(PhpModifier.Access.PUBLIC, false)
    override fun getDefaultValue(): PsiElement? = null
    override fun isConstant(): Boolean = false
    override fun getType(): PhpType = PhpDocCommentImplHelpers.resolveDocType(this, typeText(kids))
}

/** Queries over PHPDoc comments used by the declarations, and the PHPDoc parser. */
internal object PhpDocCommentImplHelpers {
    fun tagTypes(doc: PhpDocComment, name: String): Set<String> =
        doc.getTagElementsByName(name).flatMap { it.type.typesWithParametrisedParts }.toSet()

    /** Resolves a PHPDoc type text (A|B|null, ?A, A[], A<B, C>) to type strings. */
    fun resolveDocType(context: PsiElement, text: String): PhpType {
        val result = PhpType()
        splitTopLevel(text, '|').forEach { part -> resolveOne(context, part.trim())?.let(result::add) }
        return result
    }

    private fun resolveOne(context: PsiElement, raw: String): String? {
        var part = raw
        if (part.isEmpty()) return null
        if (part.startsWith("?")) part = part.substring(1)
        if (part.startsWith("(") && part.endsWith(")")) part = part.substring(1, part.length - 1)
        var suffix = ""
        while (part.endsWith("[]")) {
            suffix += "[]"; part = part.removeSuffix("[]")
        }
        val lt = part.indexOf('<')
        val base = if (lt > 0) part.substring(0, lt) else part
        val lower = base.lowercase()
        val resolvedBase = when {
            lower == "static" || lower == "\$this" -> lower
            base.contains('{') || base.contains('(') || base.contains('\'') || base.contains('"') -> return null
            else -> resolveTypeName(context, base)
        }
        val generic = if (lt > 0 && part.endsWith(">")) {
            "<" + splitTopLevel(part.substring(lt + 1, part.length - 1), ',')
                .joinToString(",") { p -> resolveDocType(context, p.trim()).typesWithParametrisedParts.joinToString("|") } + ">"
        } else ""
        return resolvedBase + generic + suffix
    }

    private fun splitTopLevel(text: String, separator: Char): List<String> {
        val parts = ArrayList<String>()
        var depth = 0
        val current = StringBuilder()
        for (c in text) {
            if (c == '<' || c == '(' || c == '{') depth++
            if (c == '>' || c == ')' || c == '}') depth--
            if (c == separator && depth == 0) {
                parts.add(current.toString()); current.setLength(0)
            } else current.append(c)
        }
        parts.add(current.toString())
        return parts
    }

    /** Builds the PHPDoc element of the comment text [start, end). */
    fun parse(text: String, start: Int, end: Int): PsiElementBase {
        val tokens = lex(text, start, end)
        val root = PhpDocCommentImpl(E.PHP_DOC_COMMENT)
        var i = 0
        while (i < tokens.size) {
            val token = tokens[i]
            if (token.elementType == D.DOC_TAG_NAME) {
                // the tag runs to the end of its line
                var j = i + 1
                while (j < tokens.size && !(tokens[j] is PsiWhiteSpaceImpl && txt(text, tokens[j]).contains('\n')) && tokens[j].elementType != D.DOC_COMMENT_END) j++
                while (j > i + 1 && tokens[j - 1] is PsiWhiteSpaceImpl) j--
                root.addChild(buildTag(text, tokens.subList(i, j)))
                i = j
            } else {
                root.addChild(token)
                i++
            }
        }
        return root
    }

    private fun txt(text: String, t: PsiElementBase) = text.substring(t.startOffset, t.startOffset + t.textLength)

    private fun buildTag(text: String, tokens: List<PsiElementBase>): PsiElementBase {
        val tag = PhpDocTagImpl(E.PHP_DOC_TAG)
        val name = txt(text, tokens[0])
        tag.addChild(tokens[0])
        var rest = tokens.drop(1)
        while (rest.isNotEmpty() && rest[0] is PsiWhiteSpaceImpl) {
            tag.addChild(rest[0]); rest = rest.drop(1)
        }
        val innerEnd = when {
            name == "@method" -> rest.indexOfFirst { txt(text, it) == ")" }.takeIf { it >= 0 && rest.subList(0, it).any { t -> txt(text, t) == "(" } }
            name.startsWith("@property") -> rest.indexOfFirst { it.elementType == D.DOC_VARIABLE }.takeIf { it >= 0 }
            else -> null
        }
        if (innerEnd != null) {
            val inner = if (name == "@method") PhpDocMethodImpl(E.PHP_DOC_METHOD) else PhpDocPropertyImpl(E.PHP_DOC_PROPERTY)
            rest.subList(0, innerEnd + 1).forEach(inner::addChild)
            tag.addChild(inner)
            rest = rest.drop(innerEnd + 1)
        }
        rest.forEach(tag::addChild)
        return tag
    }

    private fun lex(text: String, start: Int, end: Int): List<PsiElementBase> {
        val result = ArrayList<PsiElementBase>()
        fun leaf(type: IElementType, s: Int, e: Int) {
            val l = if (type == com.intellij.psi.TokenType.WHITE_SPACE) PsiWhiteSpaceImpl() else LeafPsiElement(type)
            l.setRange(s, e)
            result.add(l)
        }
        var i = start
        val bodyEnd = if (end - start >= 5 && text.startsWith("*/", end - 2)) end - 2 else end
        leaf(D.DOC_COMMENT_START, i, minOf(i + 3, bodyEnd)); i += 3
        var lineStart = true
        fun isName(c: Char) = c == '_' || c == '\\' || c == '-' || c.isLetterOrDigit() || c.code >= 0x80
        while (i < bodyEnd) {
            val c = text[i]
            val s = i
            when {
                c.isWhitespace() -> {
                    while (i < bodyEnd && text[i].isWhitespace()) i++
                    if (text.substring(s, i).contains('\n')) lineStart = true
                    leaf(com.intellij.psi.TokenType.WHITE_SPACE, s, i)
                    continue
                }
                c == '*' && lineStart -> {
                    while (i < bodyEnd && text[i] == '*') i++
                    leaf(D.DOC_LEADING_ASTERISK, s, i)
                }
                c == '@' && i + 1 < bodyEnd && (text[i + 1].isLetter() || text[i + 1] == '_') -> {
                    i++
                    while (i < bodyEnd && (isName(text[i]) && text[i] != '\\' || text[i] == ':')) i++
                    leaf(D.DOC_TAG_NAME, s, i)
                }
                c == '$' && i + 1 < bodyEnd && (text[i + 1].isLetter() || text[i + 1] == '_') -> {
                    i++
                    while (i < bodyEnd && (text[i] == '_' || text[i].isLetterOrDigit())) i++
                    leaf(D.DOC_VARIABLE, s, i)
                }
                isName(c) && c != '-' -> {
                    while (i < bodyEnd && isName(text[i])) i++
                    leaf(D.DOC_IDENTIFIER, s, i)
                }
                else -> {
                    i++
                    leaf(D.DOC_TEXT, s, i)
                }
            }
            lineStart = false
        }
        if (bodyEnd < end) leaf(D.DOC_COMMENT_END, bodyEnd, end)
        return result
    }
}
