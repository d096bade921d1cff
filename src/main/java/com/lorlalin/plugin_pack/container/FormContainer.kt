package com.lorlalin.plugin_pack.container

import com.intellij.icons.AllIcons
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.util.ui.JBUI
import com.lorlalin.plugin_pack.container.editors.ContainerEditor
import java.awt.BorderLayout
import java.awt.Component
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

/**
 * A form: its editors' rows stacked top to bottom in [panel]. [reset] fills the editors from the
 * stored values (before the form is shown), [save] writes them back.
 */
class FormContainer {
    @JvmField
    val panel = JPanel().apply { layout = BoxLayout(this, BoxLayout.Y_AXIS) }

    /**
     * Kept in add order: isModified, validate and save walk them in this order, so the first
     * editor's error is the one reported.
     */
    private val editors = mutableListOf<ContainerEditor>()

    /** Each editor lays out its own rows, in order, showing its stored value. */
    fun add(vararg editors: ContainerEditor) = editors.forEach {
        this.editors.add(it)
        // Order matters: registerFields builds the rows first, then reset fills them with the
        // stored value.
        it.registerFields(this)
        it.reset()
    }

    fun addAll(editors: List<ContainerEditor>) = add(*editors.toTypedArray())

    /** Lays the rows out again after rows were added to a shown form. */
    fun regenerateLayout() = panel.revalidate()

    /**
     * The first editor that offers a focus target; labels, headings and gaps offer none and are
     * skipped.
     */
    fun findComponentToFocus(): JComponent? = editors.firstNotNullOfOrNull { it.getComponentToFocus() }

    /** A row of its own; with [fill] it takes the form's whole width, else its preferred size. */
    fun addComponent(component: JComponent, fill: Boolean = false, toolTip: String? = null) {
        // Capping the maximum at the preferred size keeps BoxLayout from stretching the row across
        // the whole width.
        if (!fill) component.maximumSize = component.preferredSize
        toolTip?.let { component.toolTipText = it }
        // BoxLayout lines rows up by their alignment; all left keeps labels and check boxes in one column.
        component.alignmentX = Component.LEFT_ALIGNMENT
        panel.add(component)
    }

    /** A row of [label] and [field]; the label names its field (`labelFor`), as screen readers find it. */
    fun addField(label: JComponent?, field: JComponent, toolTip: String? = null) {
        (label as? JLabel)?.labelFor = field
        toolTip?.let { field.toolTipText = it }
        // 8 pixels between label and field; with a null label the field sits alone in the row,
        // still at full width.
        addComponent(JPanel(BorderLayout(8, 0)).apply {
            label?.let { add(it, BorderLayout.WEST) }
            add(field, BorderLayout.CENTER)
        }, true)
    }

    /**
     * True as soon as one editor differs from its stored value.
     */
    fun isModified(): Boolean = editors.any { it.isModified() }

    fun reset() = editors.forEach { it.reset() }

    /** The first editor's error, or null when every value may be saved. */
    fun validate(): ValidationInfo? = editors.firstNotNullOfOrNull { it.validate() }

    /**
     * Saves every editor without validating; ContainerConfigurable.apply validates before it calls
     * this.
     */
    fun save() = editors.forEach { it.save() }
}

/** A help icon, [gap] pixels right of [owner], whose tooltip explains the owner with [text]. */
fun createHelpLabel(text: String, owner: JComponent, gap: Int): JComponent = JLabel(AllIcons.General.ContextHelp).apply {
    toolTipText = text
    // Ties the icon to the component it explains.
    labelFor = owner
    // JBUI borders scale the gap with the IDE's zoom.
    border = JBUI.Borders.emptyLeft(gap)
}
