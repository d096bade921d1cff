package com.selvotec.plugin.routing

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.parser.PhpElementTypes
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.PhpPsiElement

/** The values of an array literal that have no key, in order: `[X::class, 'show']`, `['index', 'show']`. */
fun ArrayCreationExpression.arrayValues(): List<PsiElement> =
    children.filter { it.node.elementType == PhpElementTypes.ARRAY_VALUE }.mapNotNull { (it as? PhpPsiElement)?.firstPsiChild }
