package com.selvotec.plugin.blade.livewire.completion

import com.selvotec.plugin.blade.phpCompletions.LIVEWIRE_COMPONENT
import com.selvotec.plugin.blade.phpCompletions.ThisFieldsCompletionProvider
import com.selvotec.plugin.common.helpers.isExtends

/** `$this->…` in a Livewire component's view: the component's public properties and methods. */
class LivewireThisFieldsCompletionProvider : ThisFieldsCompletionProvider({ it.isExtends(setOf(LIVEWIRE_COMPONENT)) })
