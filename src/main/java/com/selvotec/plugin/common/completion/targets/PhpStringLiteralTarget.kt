/*
 * Exposes a PHP string literal as a completion target; both properties read the literal again on
 * each access.
 */
package com.selvotec.plugin.common.completion.targets

import com.intellij.openapi.util.TextRange
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.completion.CompletionTarget

/** A PHP string literal as a completion target. */
class PhpStringLiteralTarget(override val element: StringLiteralExpression) : CompletionTarget {
    override val contents: String get() = element.contents
    /**
     * The range of the contents within the literal, as CompletionTarget expects.
     */
    override val defaultRange: TextRange get() = element.valueRange
}
