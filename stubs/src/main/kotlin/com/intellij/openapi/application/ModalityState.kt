// Stand-in for the IntelliJ Platform's modality states (which dialogs a UI task may run under).
package com.intellij.openapi.application

class ModalityState private constructor() {
    companion object {
        private val ANY = ModalityState()

        @JvmStatic
        fun any(): ModalityState = ANY
    }
}
