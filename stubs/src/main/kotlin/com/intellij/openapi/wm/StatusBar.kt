// Stand-in for the IntelliJ Platform's status bar: one Swing label per text widget,
// redrawn from the widget's presentation when the widget is updated.
package com.intellij.openapi.wm

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import java.awt.event.MouseEvent
import javax.swing.JLabel

class StatusBar {
    private val labels = LinkedHashMap<String, Pair<StatusBarWidget, JLabel>>()

    fun addWidget(widget: StatusBarWidget) {
        val label = JLabel()
        labels[widget.ID()] = widget to label
        widget.install(this)
        updateWidget(widget.ID())
    }

    fun removeWidget(id: String) {
        labels.remove(id)
    }

    /** The label of widget [id] shows its current text and tooltip. */
    fun updateWidget(id: String) {
        val (widget, label) = labels[id] ?: return
        // Only text presentations show here; an icon widget leaves its label empty, unlike the
        // platform.
        val presentation = widget.getPresentation() as? StatusBarWidget.TextPresentation
        label.text = presentation?.getText()
        label.toolTipText = presentation?.getTooltipText()
    }

    /** The text widget [id] shows, or null when it is not on the bar. */
    fun getWidgetText(id: String): String? = labels[id]?.second?.text
}

interface StatusBarWidget : Disposable {
    fun ID(): String
    fun getPresentation(): WidgetPresentation?
    fun install(statusBar: StatusBar) {}
    override fun dispose() {}

    interface WidgetPresentation {
        fun getTooltipText(): String?
        fun getClickConsumer(): com.intellij.util.Consumer<MouseEvent>?
    }

    interface TextPresentation : WidgetPresentation {
        fun getText(): String
        fun getAlignment(): Float
    }
}

interface StatusBarWidgetFactory {
    fun getId(): String
    fun getDisplayName(): String
    fun isAvailable(project: Project): Boolean
    fun createWidget(project: Project): StatusBarWidget
    fun disposeWidget(widget: StatusBarWidget)
    fun canBeEnabledOn(statusBar: StatusBar): Boolean
}
