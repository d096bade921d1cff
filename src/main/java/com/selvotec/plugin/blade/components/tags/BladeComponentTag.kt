package com.selvotec.plugin.blade.components.tags

import com.intellij.codeInsight.lookup.LookupElement
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import icons.LaravelIcons

/** A component tag that Blade files may use. */
interface BladeComponentTag {
    /**
     * The lookup of the tag where [prefix] is typed before the caret's `:`; the editor completes
     * only the part after that colon. Null leaves the tag out.
     */
    fun getLookupElement(settings: LaravelIdeaSettings, prefix: String): LookupElement?
}

/** A tag by its full name (`x-alert`, `flux:button`); after a typed `flux:` only `button` is offered, after another prefix none. */
class SingleColonNamespacedBladeComponentTag(private val name: String) : BladeComponentTag {
    override fun getLookupElement(settings: LaravelIdeaSettings, prefix: String): LookupElement? = when {
        // Nothing typed before a colon: the full name is offered.
        prefix.isEmpty() -> SimpleLookup(name, LaravelIcons.blade)
        // `flux:button` after a typed `flux` offers `button`: the prefix and its colon are cut
        // off.
        name.startsWith("$prefix:") -> SimpleLookup(name.substring(prefix.length + 1), LaravelIcons.blade)
        else -> null
    }
}
