// Stand-in for the IntelliJ Platform's UI-thread helpers: modality states (which dialogs a UI task
// may run under), and the EDT dispatcher, which runs at once on the calling thread as invokeLater does here.
package com.intellij.openapi.application

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class ModalityState private constructor() {
    companion object {
        private val STATE = ModalityState()

        @JvmStatic
        fun any(): ModalityState = STATE

        @JvmStatic
        fun current(): ModalityState = STATE
    }
}

val Dispatchers.EDT: CoroutineDispatcher get() = Dispatchers.Unconfined
