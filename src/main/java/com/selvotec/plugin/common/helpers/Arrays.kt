package com.selvotec.plugin.common.helpers

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.parser.PhpElementTypes
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.PhpPsiElement
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression

/** The value of an array entry, by the element it is written as. */
class ArrayEntryValue(val element: PsiElement)

/** The entries of `['a' => 1, …]` whose key is a plain string, in order: `a` with the element `1`. */
fun ArrayCreationExpression.getStringKeyValuesWithElements(): List<Pair<String, ArrayEntryValue>> =
    hashElements.mapNotNull { entry ->
        val key = (entry.key as? StringLiteralExpression)?.contents ?: return@mapNotNull null
        /**
         * Entries with no value, as while typing `['a' => ]`, are dropped, as are non-literal
         * keys, so result positions need not match hashElements.
         */
        key to ArrayEntryValue(entry.value ?: return@mapNotNull null)
    }

/** The values of an array literal that have no key, in order: `[X::class, 'show']`, `['index', 'show']`. */
fun ArrayCreationExpression.arrayValues(): List<PsiElement> =
    children.filter { it.node.elementType == PhpElementTypes.ARRAY_VALUE }.mapNotNull { (it as? PhpPsiElement)?.firstPsiChild }
