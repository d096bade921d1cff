package com.lorlalin.plugin_pack.container.editors.conditional

import com.intellij.openapi.ui.ValidationInfo
import com.intellij.util.ui.JBUI
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.BooleanContainerEditor
import com.lorlalin.plugin_pack.container.editors.ContainerEditor
import javax.swing.JComponent

/**
 * [condition]'s check box with [children] indented under it, shown only while it is ticked: the
 * children only mean something then. They keep their values while hidden.
 */
class ConditionalEditor(
    private val condition: BooleanContainerEditor,
    children: List<ContainerEditor>,
) : ContainerEditor {
    /**
     * A nested form: the children register on it, not on the outer form, so hiding its panel hides
     * all of them at once.
     */
    private val form = FormContainer().apply {
        panel.border = JBUI.Borders.emptyLeft(20)
        // add() also resets each child, so the children show their stored values from construction
        // on.
        children.forEach { add(it) }
    }

    private fun update() {
        form.panel.isVisible = condition.checkBox.isSelected
    }

    override fun registerFields(container: FormContainer) {
        condition.registerFields(container)
        container.addComponent(form.panel, true)
        // The listener keeps visibility in step with later clicks; update() below sets it for the
        // first showing.
        condition.checkBox.addItemListener { update() }
        update()
    }

    /**
     * Lets setIsEnabled reach both the check box and the whole nested panel.
     */
    override fun getComponents(): List<JComponent> = condition.getComponents() + form.panel

    override fun isModified(): Boolean = condition.isModified() || form.isModified()

    override fun reset() {
        condition.reset()
        form.reset()
    }

    /** Hidden children are not checked: their values are not in use. */
    override fun validate(): ValidationInfo? = if (condition.checkBox.isSelected) form.validate() else null

    /**
     * Children save even while hidden, so the values they hold are kept.
     */
    override fun save() {
        condition.save()
        form.save()
    }
}
