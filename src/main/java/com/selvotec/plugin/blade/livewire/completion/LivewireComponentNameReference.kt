/*
 * Gives a Livewire component name a reference that the IDE can resolve to component sources and
 * complete from the available component tags. Both multiResolve and getVariants work only when the
 * project's LivewireSettings service reports enabled, and both go through the Blade component
 * manager from the target's Laravel settings, returning empty arrays when it is missing. resolve
 * accepts a result only when exactly one source matches, and isReferenceTo compares against that
 * single result.
 */
package com.selvotec.plugin.blade.livewire.completion

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementResolveResult
import com.intellij.psi.PsiPolyVariantReference
import com.intellij.psi.ResolveResult
import com.intellij.util.IncorrectOperationException
import com.selvotec.plugin.blade.components.sources.BladeTagCompletionContext
import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.extension.settings.laravelSettings

class LivewireComponentNameReference(private val target: CompletionTarget) : PsiPolyVariantReference {
    override fun resolve(): PsiElement? {
        // When zero sources match, or two or more do, this returns null, so isReferenceTo then
        // holds only for a null element.
        val results = multiResolve(true)
        if (results.size == 1) {
            return results[0].element
        }
        return null
    }

    override fun multiResolve(incompleteCode: Boolean): Array<ResolveResult> {
        val project = target.element.project
        val settings = project.getService(LivewireSettings::class.java)
        // A missing service makes the safe call yield null, which fails the comparison and is
        // treated as disabled.
        if (settings?.enabled() == true) {
            val settings = laravelSettings(target)
            val componentManager = settings.bladeComponentManager ?: return arrayOf()
            // Sources are looked up by the target's text, with null as the second argument, and
            // each one becomes its own resolve result.
            val livewireComponentSources = componentManager.getBladeComponentSources(target.contents, null)
            return livewireComponentSources.map { component -> PsiElementResolveResult(component) }.toTypedArray()
        }

        return arrayOf()
    }

    override fun getElement(): PsiElement {
        return target.element
    }

    override fun getRangeInElement(): TextRange {
        return target.defaultRange
    }

    /**
     * The canonical text is a fixed label, not the typed component name.
     */
    override fun getCanonicalText(): String {
        return "Livewire component"
    }

    /**
     * The element is returned unchanged, so a rename does not rewrite the component name in this
     * text.
     */
    @Throws(IncorrectOperationException::class)
    override fun handleElementRename(newElementName: String): PsiElement {
        return getElement()
    }

    override fun getVariants(): Array<Any> {
        val project = target.element.project
        val settings = project.getService(LivewireSettings::class.java)
        if (settings?.enabled() == true) {
            // Kept under its own name because the shadowing on the next line hides the Livewire settings,
            // whose component namespace is needed below.
            val livewire = settings
            val settings = laravelSettings(target)
            val componentManager = settings.bladeComponentManager ?: return arrayOf()
            val tags = componentManager.getBladeComponentTags(BladeTagCompletionContext(settings))

            return buildList {
                // A tag whose lookup element comes back null is left out of the variants.
                tags.forEach { tag ->
                    val lookupElement = tag.getLookupElement(settings, livewire.componentNamespace)
                    if (lookupElement != null) {
                        add(lookupElement)
                    }
                }
            }.toTypedArray()
        }

        return arrayOf()
    }

    /**
     * Returning null means the reference cannot be rebound to another element.
     */
    override fun bindToElement(element: PsiElement): PsiElement? {
        return null
    }

    override fun isReferenceTo(element: PsiElement): Boolean {
        return element == resolve()
    }

    /**
     * The reference is hard, not soft.
     */
    override fun isSoft(): Boolean {
        return false
    }
}
