// Stand-in for the IntelliJ Platform's status bar widget manager: a project's status bar holds the
// widget of each factory that is available, created and disposed as the factory decides.
package com.intellij.openapi.wm.impl.status.widget

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.StatusBar
import com.intellij.openapi.wm.StatusBarWidget
import com.intellij.openapi.wm.StatusBarWidgetFactory

class StatusBarWidgetsManager(private val project: Project) {
    val statusBar = StatusBar()
    private val widgets = HashMap<StatusBarWidgetFactory, StatusBarWidget>()

    /** Adds the factory's widget when it is available and not shown yet, removes it when no longer. */
    fun updateWidget(factory: StatusBarWidgetFactory) {
        val shown = widgets[factory]
        if (factory.isAvailable(project) && factory.canBeEnabledOn(statusBar)) {
            if (shown == null) statusBar.addWidget(factory.createWidget(project).also { widgets[factory] = it })
        } else if (shown != null) {
            widgets.remove(factory)
            statusBar.removeWidget(shown.ID())
            factory.disposeWidget(shown)
        }
    }
}
