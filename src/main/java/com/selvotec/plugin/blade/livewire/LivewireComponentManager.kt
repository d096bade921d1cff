/*
 * Manages Livewire components by delegating every lookup to livewireSettings.components. It adds
 * small adaptations on top: a parameter-naming style switch, reducing property maps to their
 * names, and wrapping a single tag name in a list.
 */
package com.selvotec.plugin.blade.livewire

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.selvotec.plugin.blade.components.parameters.BladeComponentParameters
import com.selvotec.plugin.blade.components.parameters.KebabCaseViewParametersDecorator
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class LivewireComponentManager(settings: LaravelIdeaSettings, livewireSettings: LivewireSettings) :
    BaseLivewireComponentManager(settings, livewireSettings) {

    override fun getComponents() = livewireSettings.components.componentNames

    override fun getComponentSources(name: String) = livewireSettings.components.getComponentSources(name)

    override fun getComponentParameters(name: String): BladeComponentParameters? {
        // An unknown component yields null rather than an empty parameter set.
        val parameters = livewireSettings.components.getComponentParameters(name) ?: return null

        // Only the exact setting value "kebabCase" wraps the parameters in the kebab-case
        // decorator. Any other value returns them unchanged.
        if (livewireSettings.xmlAttributeNameStyle == "kebabCase") {
            return KebabCaseViewParametersDecorator(parameters)
        }

        return parameters
    }

    override fun getViewParameterCompletions(bladeFile: PsiFile, viewName: String): Collection<String> {
        // Only property names are offered for completion; the map's values are discarded.
        return livewireSettings.components
            .getComponentPropertiesForFile(bladeFile, viewName)
            .keys
    }

    override fun getViewParameterType(bladeFile: PsiFile, parameterName: String): PhpType? {
        return livewireSettings.components.getParameterType(bladeFile, parameterName)
    }

    /**
     * Returns at most one name: the tag found for the fully qualified class name, rendered via
     * getName(settings). Returns an empty list when nothing matches.
     */
    override fun getTagNamesForPhpClass(fqn: String) =
        livewireSettings.components.getComponentTagFromFqn(fqn)?.let { listOf(it.getName(settings)) } ?: listOf()


    /**
     * viewName is accepted but not passed on, so only the view path drives this lookup.
     */
    override fun getTagNamesForViewFile(viewPath: String, viewName: String?) =
        livewireSettings.components.getComponentTagFromViewFile(viewPath)
}
