/*
 * Accepts a plain function reference whose fully qualified name is in the given set.
 */
package com.selvotec.plugin.common.psi.method.conditions

import com.jetbrains.php.lang.psi.elements.impl.FunctionReferenceImpl
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.getNormalizedNamespace

class FunctionFqnCondition(fqn: Set<String>): MethodCondition {
    /**
     * Names are normalized once here, so each accept call is only a set lookup.
     */
    private val functionFqn = fqn.map(String::getNormalizedNamespace).toSet()

    override fun accept(context: CompletionContext): Boolean =
        context.referenceElement is FunctionReferenceImpl && context.referenceElement.fqn in functionFqn
}
