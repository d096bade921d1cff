package com.selvotec.plugin.blade.livewire.volt

import com.selvotec.plugin.common.psi.PsiElementCache

/**
 * Shared cache of computed Volt root paths, keyed by this id, used across the Volt package.
 */
internal val rootsCache = PsiElementCache<List<String>>("selvotec.livewire_volt.roots")
