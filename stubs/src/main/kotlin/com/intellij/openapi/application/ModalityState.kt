// Stand-in for the IntelliJ Platform's UI-thread helpers: a modality state, and the EDT dispatcher,
// which runs at once on the calling thread as invokeLater does here.
package com.intellij.openapi.application

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class ModalityState {
    companion object {
        @JvmStatic
        fun current() = ModalityState()
    }
}

val Dispatchers.EDT: CoroutineDispatcher get() = Dispatchers.Unconfined
