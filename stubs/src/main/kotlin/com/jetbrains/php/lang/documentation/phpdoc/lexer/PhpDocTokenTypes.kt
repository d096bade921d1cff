// Stand-in for the PHP plug-in's PHPDoc token types: the leaves of a PHPDoc comment.
package com.jetbrains.php.lang.documentation.phpdoc.lexer

import com.intellij.psi.tree.IElementType
import com.jetbrains.php.lang.PhpLanguage

object PhpDocTokenTypes {
    @JvmField val DOC_COMMENT_START = IElementType("DOC_COMMENT_START", PhpLanguage.INSTANCE)
    @JvmField val DOC_COMMENT_END = IElementType("DOC_COMMENT_END", PhpLanguage.INSTANCE)
    @JvmField val DOC_LEADING_ASTERISK = IElementType("DOC_LEADING_ASTERISK", PhpLanguage.INSTANCE)
    @JvmField val DOC_TAG_NAME = IElementType("DOC_TAG_NAME", PhpLanguage.INSTANCE)
    @JvmField val DOC_IDENTIFIER = IElementType("DOC_IDENTIFIER", PhpLanguage.INSTANCE)
    @JvmField val DOC_VARIABLE = IElementType("DOC_VARIABLE", PhpLanguage.INSTANCE)
    @JvmField val DOC_TEXT = IElementType("DOC_TEXT", PhpLanguage.INSTANCE)
}
