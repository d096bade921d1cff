/*
 * Provides Power Joins relation completion in string arguments from
 * PowerJoinCompletions.completion, only while the project's LaravelPowerJoinsPackage service
 * reports enabled.
 */
package com.selvotec.plugin.packages.power_joins

import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.completion.providers.BaseStringParameterCompletionProvider

class PowerJoinStringParameterCompletionProvider : BaseStringParameterCompletionProvider(PowerJoinCompletions.completion) {
    override fun disabled(element: StringLiteralExpression): Boolean {
        // A missing service yields null, and null != true, so completion stays off.
        return element.project.getService(LaravelPowerJoinsPackage::class.java)?.enabled() != true
    }
}
