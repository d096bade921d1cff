package com.selvotec.plugin.common.helpers

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.ClassConstantReference
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.stringValues.DeepStringValueResolver
import com.selvotec.plugin.common.stringValues.StringValue
import com.selvotec.plugin.common.stringValues.getDeepStringFunctions

/** The contents of a string literal, or the name in `X::class` (no leading `\`); null for any other expression. */
fun PsiElement?.getStaticStringValue(): String? = (this as? StringLiteralExpression)?.contents
    ?: (this as? ClassConstantReference)?.takeIf { it.name.equals("class", true) }?.let { (it.classReference as? ClassReference)?.fqn?.removePrefix("\\") }

/** The value of a string expression: literals, `.` concatenations, `X::class`, class constants and `env()`. */
fun PsiElement?.getStringValue(): StringValue? = DeepStringValueResolver(getDeepStringFunctions()).recursiveGet(this, 0)
