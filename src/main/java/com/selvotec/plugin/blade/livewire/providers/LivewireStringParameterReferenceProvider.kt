/*
 * Resolves Livewire string references inside method parameters only while Livewire support is
 * enabled for the project.
 */
package com.selvotec.plugin.blade.livewire.providers

import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.common.completion.providers.BaseStringParameterReferenceProvider
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.completions.StringReferences

class LivewireStringParameterReferenceProvider(
    completion: StringInParameterListCompletion<out StringReferences>
) : BaseStringParameterReferenceProvider(completion) {
    override fun disabled(element: StringLiteralExpression): Boolean {
        // Missing settings count as disabled, since only a true result from enabled() lets
        // references resolve.
        return LivewireSettings.getInstance(element.project)?.enabled() != true
    }
}
