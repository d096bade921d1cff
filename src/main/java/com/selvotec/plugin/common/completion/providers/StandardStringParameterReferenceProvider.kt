/*
 * Reference provider whose disabled check always returns false, so references are computed for
 * every string literal passed to it.
 */
package com.selvotec.plugin.common.completion.providers

import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.completions.StringReferences

class StandardStringParameterReferenceProvider(completion: StringInParameterListCompletion<out StringReferences>) : BaseStringParameterReferenceProvider(completion) {

    override fun disabled(element: StringLiteralExpression): Boolean {
        return false
    }
}
