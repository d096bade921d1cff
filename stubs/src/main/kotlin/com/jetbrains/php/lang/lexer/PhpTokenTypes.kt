// Stand-in for the PHP plug-in's token types: the element types of the leaves of a PHP tree.
package com.jetbrains.php.lang.lexer

import com.intellij.psi.tree.IElementType
import com.jetbrains.php.lang.PhpLanguage

object PhpTokenTypes {
    private fun t(name: String) = IElementType(name, PhpLanguage.INSTANCE)

    @JvmField val PHP_OPENING_TAG = t("PHP_OPENING_TAG")
    @JvmField val PHP_ECHO_OPENING_TAG = t("PHP_ECHO_OPENING_TAG")
    @JvmField val PHP_CLOSING_TAG = t("PHP_CLOSING_TAG")
    @JvmField val INLINE_HTML = t("INLINE_HTML")

    @JvmField val IDENTIFIER = t("IDENTIFIER")
    @JvmField val VARIABLE = t("VARIABLE")
    @JvmField val DOLLAR = t("DOLLAR")
    @JvmField val NAMESPACE_RESOLUTION = t("NAMESPACE_RESOLUTION")
    @JvmField val INTEGER_LITERAL = t("INTEGER_LITERAL")
    @JvmField val FLOAT_LITERAL = t("FLOAT_LITERAL")

    /** 'text' as one token. */
    @JvmField val STRING_LITERAL_SINGLE_QUOTE = t("STRING_LITERAL_SINGLE_QUOTE")
    /** "text" without interpolation as one token. */
    @JvmField val STRING_LITERAL = t("STRING_LITERAL")
    /** The quotes of a "text $var" string, around its fragments. */
    @JvmField val chLDOUBLE_QUOTE = t("chLDOUBLE_QUOTE")
    @JvmField val chRDOUBLE_QUOTE = t("chRDOUBLE_QUOTE")
    @JvmField val STRING_FRAGMENT = t("STRING_FRAGMENT")
    @JvmField val EXPR_SUBST_BEGIN = t("EXPR_SUBST_BEGIN")
    @JvmField val EXPR_SUBST_END = t("EXPR_SUBST_END")
    @JvmField val HEREDOC_START = t("HEREDOC_START")
    @JvmField val HEREDOC_CONTENTS = t("HEREDOC_CONTENTS")
    @JvmField val HEREDOC_END = t("HEREDOC_END")
    @JvmField val EXEC_COMMAND = t("EXEC_COMMAND")

    @JvmField val C_STYLE_COMMENT = t("C_STYLE_COMMENT")
    @JvmField val LINE_COMMENT = t("LINE_COMMENT")
    @JvmField val DOC_COMMENT = t("DOC_COMMENT")
    @JvmField val ATTRIBUTE_START = t("ATTRIBUTE_START")
    @JvmField val CAST = t("CAST")
    @JvmField val BAD_CHARACTER = t("BAD_CHARACTER")

    @JvmField val ARROW = t("ARROW")
    @JvmField val NULLSAFE_ARROW = t("NULLSAFE_ARROW")
    @JvmField val SCOPE_RESOLUTION = t("SCOPE_RESOLUTION")
    @JvmField val ELLIPSIS = t("ELLIPSIS")
    @JvmField val chLBRACKET = t("chLBRACKET")
    @JvmField val chRBRACKET = t("chRBRACKET")
    @JvmField val chLBRACE = t("chLBRACE")
    @JvmField val opCOMMA = t("opCOMMA")
    @JvmField val opCOLON = t("opCOLON")
    @JvmField val opASGN = t("opASGN")

    /** Any other operator; its text tells which. */
    @JvmField val OPERATOR = t("OPERATOR")

    private val operators = linkedMapOf(
        "->" to ARROW, "?->" to NULLSAFE_ARROW, "::" to SCOPE_RESOLUTION, "..." to ELLIPSIS,
        "[" to chLBRACKET, "]" to chRBRACKET, "{" to chLBRACE, "," to opCOMMA, ":" to opCOLON, "=" to opASGN,
    )

    /** Operator texts, longest first, for the lexer. */
    val operatorTexts: List<String> = listOf(
        "<<=", ">>=", "**=", "...", "<=>", "===", "!==", "??=", "?->",
        "++", "--", "->", "=>", "::", "==", "!=", "<>", "<=", ">=", "&&", "||", "??", "+=", "-=", "*=", "/=",
        ".=", "%=", "&=", "|=", "^=", "<<", ">>", "**",
        "+", "-", "*", "/", "%", "=", "<", ">", "!", ".", "&", "|", "^", "~", "?", ":", ";", ",", "(", ")",
        "[", "]", "{", "}", "@",
    )

    /**
     * Any operator not in the map gets the one shared OPERATOR type, so callers tell them apart by
     * text ("+" gives OPERATOR). The plug-in's PhpTokenTypes declares separate types for them,
     * such as opPLUS.
     */
    fun operatorType(text: String): IElementType = operators[text] ?: OPERATOR

    private val keywords = HashMap<String, IElementType>()

    /** The keyword token type for [word] (kwFUNCTION for "function"), created on first use. */
    @JvmStatic
    fun keyword(word: String): IElementType = synchronized(keywords) {
        // Types are made lazily, one per upper-cased word, so "Function" and "function" share
        // kwFUNCTION. The plug-in's class declares its keyword types as fixed fields.
        val upper = word.uppercase()
        keywords.getOrPut(upper) { t("kw$upper") }
    }
}
