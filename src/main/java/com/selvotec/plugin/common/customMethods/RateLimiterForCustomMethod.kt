/*
 * Recognises RateLimiter::for calls made through the facade, under either of the two FQNs, and
 * records each one whose first argument is a string literal under the key rate_limiter| plus that
 * string.
 */
package com.selvotec.plugin.common.customMethods

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression

/** Collects rate limiter definitions, `RateLimiter::for('name', …)`, keyed "rate_limiter|name". */
class RateLimiterForCustomMethod : CustomMethod("rate_limiter|") {
    private val facadeFqns = setOf("\\Illuminate\\Support\\Facades\\RateLimiter", "\\RateLimiter")

    override fun process(methodReference: MethodReference, calls: MutableList<Pair<String, PsiElement>>) {
        if (!accept(methodReference)) return
        // A first argument that is missing or not a literal, such as a variable or a
        // concatenation, skips the call.
        val name = methodReference.getParameter(0) as? StringLiteralExpression ?: return
        calls.add(prefix + name.contents to methodReference)
    }

    override fun accept(methodReference: MethodReference): Boolean =
        methodReference.name == "for" && (methodReference.classReference as? ClassReference)?.fqn in facadeFqns
}
