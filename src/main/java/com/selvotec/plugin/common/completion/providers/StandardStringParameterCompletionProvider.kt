/*
 * Completion provider whose disabled check always returns false, so completion and goto run for
 * every string literal that reaches it.
 */
package com.selvotec.plugin.common.completion.providers

import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion

class StandardStringParameterCompletionProvider(completion: StringInParameterListCompletion<out StringCompletion>) : BaseStringParameterCompletionProvider(completion) {

    override fun disabled(element: StringLiteralExpression): Boolean {
        return false
    }
}
