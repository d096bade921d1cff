/*
 * Plugs the Filament completion rules into the shared string-parameter reference provider and
 * switches it off per project.
 */
package com.selvotec.plugin.packages.filament.completion

import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.completion.providers.BaseStringParameterReferenceProvider
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.completions.StringReferences
import com.selvotec.plugin.packages.filament.FilamentPackage

class FilamentStringParameterReferenceProvider(completion: StringInParameterListCompletion<out StringReferences?>) :
    BaseStringParameterReferenceProvider(completion) {
    override fun disabled(element: StringLiteralExpression): Boolean {
        // Disabled unless the project's FilamentPackage exists and enabled() returns true; a
        // missing instance also counts as disabled.
        return FilamentPackage.getInstance(element.project)?.enabled() != true
    }
}
