package com.selvotec.plugin.common.psi.method.conditions

import com.jetbrains.php.lang.psi.elements.Variable
import com.selvotec.plugin.common.completion.CompletionContext

/** A method called right on a variable of one of [variableNames]: `$this->reset(…)` for `this`. */
class VariableNameCondition(vararg variableNames: String) : MethodCondition {
    private val names = variableNames.toSet()

    /**
     * A chained call or a static call has a receiver that is no Variable, so it rejects.
     */
    override fun accept(context: CompletionContext): Boolean =
        (context.getMethodReference()?.classReference as? Variable)?.name in names
}
