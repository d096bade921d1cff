package com.selvotec.plugin.blade.livewire.completion

import com.intellij.psi.PsiFile
import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.blade.phpCompletions.LIVEWIRE_COMPONENT
import com.selvotec.plugin.blade.phpCompletions.ThisFieldsCompletionProvider
import com.selvotec.plugin.common.helpers.isExtends

/** `$this->…` in a Livewire component's view: the component's public properties and methods. */
class LivewireThisFieldsCompletionProvider : ThisFieldsCompletionProvider({ it.isExtends(setOf(LIVEWIRE_COMPONENT)) }) {
    /** The class in the view, in a companion PHP file, else the one its view name names, as the view's variables find it. */
    override fun viewClasses(file: PsiFile) =
        listOfNotNull(LivewireSettings.getInstance(file.project)?.components?.findComponentClassFromFile(file.originalFile))
}
