// Stand-in for the IntelliJ Platform's project generator peer: the form of a generator in the New
// Project dialog, which collects its settings and tells listeners whether they are valid.
package com.intellij.platform

import com.intellij.ide.util.projectWizard.SettingsStep
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
import javax.swing.JComponent

interface ProjectGeneratorPeer<T> {
    fun interface SettingsListener {
        fun stateChanged(validSettings: Boolean)
    }

    fun getComponent(myLocationField: TextFieldWithBrowseButton, checkValid: Runnable): JComponent
    fun buildUI(settingsStep: SettingsStep)
    fun getSettings(): T
    fun validate(): ValidationInfo?
    fun isBackgroundJobRunning(): Boolean
    fun addSettingsListener(listener: SettingsListener)
}
