package com.lorlalin.plugin_pack.container.editors

import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.ui.ComboBox
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.conditional.SelectableContainerEditor
import com.lorlalin.plugin_pack.ui.TextValidator
import java.awt.Font
import javax.swing.Box
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JTextField

/** One part of a form: the components it shows and how it stores what the user set. */
interface ContainerEditor {
    /**
     * Every component of the editor, in order; the default registerFields and setIsEnabled both
     * work from this list.
     */
    fun getComponents(): List<JComponent>

    /** Puts the components on [container], one row each, unless the editor lays them out itself. */
    fun registerFields(container: FormContainer) = getComponents().forEach { container.addComponent(it) }

    /**
     * Null means this editor has no focus target, and FormContainer asks the next one.
     */
    fun getComponentToFocus(): JComponent? = null

    /**
     * Defaults for parts that only show something: never modified, always valid, nothing to save.
     */
    fun isModified(): Boolean = false

    /** Shows the stored value again. */
    fun reset() {}

    fun validate(): ValidationInfo? = null

    /** Writes the edited value back; read-only parts have none. */
    fun save() {}

    /**
     * Reaches every component the editor reports, labels included.
     */
    fun setIsEnabled(enabled: Boolean) = getComponents().forEach { it.isEnabled = enabled }
}

/** A line of text. */
class OnlyLabelEditor(private val text: String) : ContainerEditor {
    override fun getComponents(): List<JComponent> = listOf(JLabel(text))
}

/** The bold heading of a group of rows. */
class TitleSeparatorContainerEditor(private val title: String) : ContainerEditor {
    override fun getComponents(): List<JComponent> = listOf(JLabel(title).apply { font = font.deriveFont(Font.BOLD) })
}

/** A part that only shows something: nothing to store. */
abstract class ReadOnlyContainerEditor : ContainerEditor

/** Empty vertical space of [size] pixels. */
class ContainerGap(private val size: Int) : ContainerEditor {
    override fun getComponents(): List<JComponent> = listOf(Box.createVerticalStrut(size) as JComponent)
}

/** A check box that starts from [getValue] and hands its state to [saveValue] on save; [info] is its tooltip. */
class BooleanContainerEditor(
    private val label: String,
    private val getValue: () -> Boolean,
    private val saveValue: (Boolean) -> Unit,
    private val info: String? = null,
) : SelectableContainerEditor {
    /**
     * Lazy, so getValue is first read when the check box is first used, not when the editor is
     * built.
     */
    val checkBox by lazy { JCheckBox(label, getValue()).apply { toolTipText = info } }

    override fun getComponents(): List<JComponent> = listOf(checkBox)

    /**
     * Compared with the stored value each time, so it turns false again after save or reset.
     */
    override fun isModified(): Boolean = checkBox.isSelected != getValue()

    override fun reset() {
        checkBox.isSelected = getValue()
    }

    override fun save() = saveValue(checkBox.isSelected)
}

/** A labelled text field; [validator] checks the text before it is saved. */
class StringContainerEditor(
    title: String,
    private val getValue: () -> String,
    private val saveValue: (String) -> Unit,
    private val validator: TextValidator? = null,
) : ContainerEditor {
    private val label = JLabel("$title:")
    private val field = JTextField()

    override fun getComponents(): List<JComponent> = listOf(label, field)

    /**
     * Label and field share one row; the default would put each on a row of its own.
     */
    override fun registerFields(container: FormContainer) = container.addField(label, field)

    override fun getComponentToFocus(): JComponent = field

    override fun isModified(): Boolean = field.text != getValue()

    override fun reset() {
        field.text = getValue()
    }

    /**
     * The error is tied to the field, so the host can mark that field.
     */
    override fun validate(): ValidationInfo? = validator?.validate(field.text)?.let { ValidationInfo(it, field) }

    override fun save() = saveValue(field.text)
}

/** A labelled choice among [items] (stored value to shown text); a stored value not among them shows [default]. */
class ComboBoxContainerEditor(
    title: String,
    private val getValue: () -> String,
    private val saveValue: (String) -> Unit,
    private val items: List<Pair<String, String>>,
    private val default: String,
) : SelectableContainerEditor {
    private val label = JLabel("$title:")
    /**
     * The box shows only the labels; its indexes match items, which is how selected maps a choice
     * back to its stored value.
     */
    private val comboBox = ComboBox(items.map { it.second }.toTypedArray())
    /**
     * With nothing selected (index -1), [default] is what counts as selected and what is saved.
     */
    private val selected get() = items.getOrNull(comboBox.selectedIndex)?.first ?: default

    override fun getComponents(): List<JComponent> = listOf(label, comboBox)

    override fun registerFields(container: FormContainer) = container.addField(label, comboBox)

    override fun getComponentToFocus(): JComponent = comboBox

    override fun isModified(): Boolean = selected != getValue()

    override fun reset() {
        val value = getValue()
        // Falls back to the index of default; if default is not among items either, the index is
        // -1 and the box shows no selection.
        comboBox.selectedIndex = items.indexOfFirst { it.first == value }.takeIf { it >= 0 } ?: items.indexOfFirst { it.first == default }
    }

    override fun save() = saveValue(selected)
}
