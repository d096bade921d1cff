package com.selvotec.plugin.blade.components.tags

import com.intellij.codeInsight.lookup.LookupElement
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

/** A Livewire component's tag, `livewire:cart.item`; after a typed `livewire:` only `cart.item` is offered, after another prefix none. */
class LivewireComponentTag(private val namespace: String, private val name: String) : BladeComponentTag {
    /**
     * `livewire` and `cart.item` give `livewire:cart.item`. [settings] is not read.
     */
    fun getName(settings: LaravelIdeaSettings): String = "$namespace:$name"

    override fun getLookupElement(settings: LaravelIdeaSettings, prefix: String): LookupElement? =
        SingleColonNamespacedBladeComponentTag(getName(settings)).getLookupElement(settings, prefix)
}
