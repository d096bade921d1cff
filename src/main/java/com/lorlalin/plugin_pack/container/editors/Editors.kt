package com.lorlalin.plugin_pack.container.editors

import javax.swing.Box
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JLabel

/** One part of a form: the components it shows and how it stores what the user set. */
interface ContainerEditor {
    fun getComponents(): List<JComponent>

    /** Writes the edited value back; read-only parts have none. */
    fun save() {}
}

/** A line of text. */
class OnlyLabelEditor(private val text: String) : ContainerEditor {
    override fun getComponents(): List<JComponent> = listOf(JLabel(text))
}

/** Empty vertical space of [size] pixels. */
class ContainerGap(private val size: Int) : ContainerEditor {
    override fun getComponents(): List<JComponent> = listOf(Box.createVerticalStrut(size) as JComponent)
}

/** A check box that starts from [getValue] and hands its state to [saveValue] on save. */
class BooleanContainerEditor(
    private val label: String,
    private val getValue: () -> Boolean,
    private val saveValue: (Boolean) -> Unit,
) : ContainerEditor {
    private val checkBox by lazy { JCheckBox(label, getValue()) }

    override fun getComponents(): List<JComponent> = listOf(checkBox)

    override fun save() = saveValue(checkBox.isSelected)
}
