package com.selvotec.plugin.blade.livewire

/** What a `wire:` attribute of a component's view names: a property path or a method call. */
enum class LivewireAttribute {
    MODEL, METHOD;

    companion object {
        /** Event directives, whose value calls a component method: `wire:click="save(1)"`. */
        val methodDirectives = setOf("click", "submit", "keydown", "keyup", "change", "blur", "focus", "init", "poll")

        /** `wire:model.live` is MODEL, `wire:keydown.enter` METHOD; other attributes are null. */
        fun create(attrName: String): LivewireAttribute? {
            if (!attrName.startsWith("wire:")) return null
            // Modifiers after the first dot are ignored: `wire:model.live.debounce` is `model`.
            val directive = attrName.removePrefix("wire:").substringBefore('.')
            return when {
                directive == "model" -> MODEL
                // Directives outside the set, such as `wire:loading`, give null.
                directive in methodDirectives -> METHOD
                else -> null
            }
        }
    }
}
