package com.selvotec.plugin.common.helpers

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.stringValues.DeepStringValueResolver
import com.selvotec.plugin.common.stringValues.StringValue
import com.selvotec.plugin.common.stringValues.getDeepStringFunctions

/** The contents of a string literal; null for any other expression. */
fun PsiElement?.getStaticStringValue(): String? = (this as? StringLiteralExpression)?.contents

/** The value of a string expression: literals, `.` concatenations, `X::class`, class constants and `env()`. */
fun PsiElement?.getStringValue(): StringValue? = DeepStringValueResolver(getDeepStringFunctions()).recursiveGet(this, 0)
