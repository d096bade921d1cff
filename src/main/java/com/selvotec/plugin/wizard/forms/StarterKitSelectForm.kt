/*
 * Shows a combo box of starter kits, preselected from settings.usedStarterKit. apply writes the
 * choice back and validate rejects a missing selection, so callers validate before applying.
 */
package com.selvotec.plugin.wizard.forms

import com.intellij.openapi.ui.ValidationInfo
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.linkedListOf
import com.lorlalin.plugin_pack.ui.ComboBoxItems
import com.selvotec.plugin.wizard.LaravelProjectGeneratorSettings
import javax.swing.JComponent
import javax.swing.JLabel

/** The starter kit the project is created from; none is the plain skeleton. */
class StarterKitSelectForm(private val settings: LaravelProjectGeneratorSettings) {
    /**
     * Pairs of stored value and shown label; reset selects the entry that matches the current
     * setting.
     */
    private val kits: ComboBoxItems<String> = ComboBoxItems(linkedListOf(
        "" to "None",
        "react" to "React",
        "vue" to "Vue",
        "livewire" to "Livewire",
        "volt" to "Livewire with Volt",
    )).apply { reset(settings.usedStarterKit) }

    val panel: JComponent = FormContainer().apply { addField(JLabel("Starter kit:"), kits.comboBox) }.panel

    fun addStateChangeListener(listener: () -> Unit) {
        // The listener runs on each combo box action, such as a new selection.
        kits.comboBox.addActionListener { listener() }
    }

    fun apply() {
        // With no selection, the setting keeps its previous value.
        kits.selected()?.let { settings.usedStarterKit = it }
    }

    fun validate(): ValidationInfo? = if (kits.selected() == null) ValidationInfo("Choose a starter kit", kits.comboBox) else null
}
