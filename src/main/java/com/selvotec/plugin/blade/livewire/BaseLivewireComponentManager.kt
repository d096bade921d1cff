package com.selvotec.plugin.blade.livewire

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.xml.XmlTag
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.selvotec.plugin.blade.components.BladeComponentManager
import com.selvotec.plugin.blade.components.parameters.BladeComponentParameters
import com.selvotec.plugin.blade.components.sources.BladeTagCompletionContext
import com.selvotec.plugin.blade.components.tags.BladeComponentTag
import com.selvotec.plugin.blade.components.tags.LivewireComponentTag
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

/**
 * Livewire components as Blade tags: `<livewire:counter>` is the component `counter`. Subclasses
 * answer by component name; this class adds and strips the `livewire:` namespace.
 */
abstract class BaseLivewireComponentManager(
    settings: LaravelIdeaSettings,
    val livewireSettings: LivewireSettings,
) : BladeComponentManager(settings) {
    /**
     * Bare component names, without the `livewire:` namespace.
     */
    abstract fun getComponents(): List<String>

    /**
     * Sources by bare name. Subclasses never see the namespace.
     */
    abstract fun getComponentSources(name: String): List<PsiElement>

    abstract fun getComponentParameters(name: String): BladeComponentParameters?

    /** The variables a component's view may use. */
    abstract override fun getViewParameterCompletions(bladeFile: PsiFile, viewName: String): Collection<String>

    abstract override fun getViewParameterType(bladeFile: PsiFile, parameterName: String): PhpType?

    private val tagPrefix get() = livewireSettings.componentNamespace + ":"

    /**
     * The tags get bare names. [LivewireComponentTag] adds the namespace.
     */
    override fun getBladeComponentTags(context: BladeTagCompletionContext): List<BladeComponentTag> =
        getComponents().map { LivewireComponentTag(livewireSettings.componentNamespace, it) }

    /** Takes the tag name or the bare component name (`counter`, `pkg::counter`) of a PHP string. */
    override fun getBladeComponentSources(name: String, tag: XmlTag?): List<PsiElement> =
        getComponentSources(name.removePrefix(tagPrefix))

    /**
     * The colon is part of the prefix, so a name like `livewire-foo` is not claimed.
     */
    override fun isBladeComponentTagName(name: String): Boolean = name.startsWith(tagPrefix)

    /**
     * Only tag names are answered. A bare name gives null here, while sources accept both forms.
     */
    override fun getBladeComponentParameters(name: String): BladeComponentParameters? =
        if (isBladeComponentTagName(name)) getComponentParameters(name.removePrefix(tagPrefix)) else null
}
