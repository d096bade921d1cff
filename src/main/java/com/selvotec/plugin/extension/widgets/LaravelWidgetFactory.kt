/*
 * Registers the widget with the platform. The id and display name both reuse the widget's ID, and
 * availability defers to the widget's own check. Each created widget receives this factory, so it
 * can later ask the widgets manager to re-evaluate it.
 */
package com.selvotec.plugin.extension.widgets

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.StatusBar
import com.intellij.openapi.wm.StatusBarWidget
import com.intellij.openapi.wm.StatusBarWidgetFactory

class LaravelWidgetFactory : StatusBarWidgetFactory {
    override fun getId(): String {
        return LaravelWidget.ID
    }

    override fun getDisplayName(): String {
        return LaravelWidget.ID
    }

    override fun disposeWidget(widget: StatusBarWidget) {
        Disposer.dispose(widget)
    }

    override fun isAvailable(project: Project): Boolean {
        return LaravelWidget.isAvailable(project)
    }

    override fun createWidget(project: Project): StatusBarWidget {
        return LaravelWidget(project, this)
    }

    override fun canBeEnabledOn(statusBar: StatusBar): Boolean {
        return true
    }
}
