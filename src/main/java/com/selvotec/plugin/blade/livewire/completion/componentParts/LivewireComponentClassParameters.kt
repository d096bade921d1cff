package com.selvotec.plugin.blade.livewire.completion.componentParts

import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.blade.components.parameters.BladeComponentParameters
import com.selvotec.plugin.common.helpers.getPublicFields

/** A component's tag attributes: its public properties, which Livewire fills from them. */
class LivewireComponentClassParameters(private val phpClass: PhpClass) : BladeComponentParameters {
    /**
     * This gives bare property names. A class with no public properties gives an empty collection.
     */
    override fun all(): Collection<String> = phpClass.getPublicFields().map { it.name }
}
