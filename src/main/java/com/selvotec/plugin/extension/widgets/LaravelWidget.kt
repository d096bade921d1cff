/*
 * Shows the detected framework and version as status bar text, e.g. "Laravel: " plus the version
 * setting, and uses the same string as the tooltip. Settings are read again on each text request.
 * After install, a settings-change subscription asks both the status bar and the widgets manager
 * to refresh the widget.
 */
package com.selvotec.plugin.extension.widgets

import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.StatusBar
import com.intellij.openapi.wm.StatusBarWidget
import com.intellij.openapi.wm.impl.status.widget.StatusBarWidgetsManager
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.LaravelInfoChanged

class LaravelWidget(private val project: Project, private val laravelWidgetFactory: LaravelWidgetFactory) : StatusBarWidget, StatusBarWidget.TextPresentation, DumbAware {
    companion object {
        const val ID = "Laravel"
        /**
         * Available only when the settings report the extension enabled, the project is not itself
         * a Laravel package, and the version does not print as "latest".
         */
        fun isAvailable(project: Project): Boolean {
            val settings = LaravelIdeaSettings.getInstance(project)
            return settings.enabled() && !settings.isLaravelPackage() && settings.frameworkVersion.toString() != "latest"
        }
    }

    /**
     * The widget is the parent disposable, so this subscription ends when the widget is disposed
     * through the factory's disposeWidget.
     */
    private val connection = project.messageBus.connect(this)

    override fun ID(): String {
        return ID
    }

    override fun getAlignment(): Float {
        return 0f
    }

    override fun getPresentation(): StatusBarWidget.WidgetPresentation {
        return this
    }

    override fun getTooltipText(): String {
        return getFrameworkText()
    }

    override fun getText(): String {
        return getFrameworkText()
    }

    private fun getFrameworkText(): String {
        val settings = LaravelIdeaSettings.getInstance(project)
        // Lumen takes priority in the label, so a Lumen project reads "Lumen: " plus its version
        // rather than "Laravel: ".
        return (if (settings.isLumen) "Lumen" else "Laravel") + ": " + settings.frameworkVersion
    }

    override fun install(statusBar: StatusBar) {
        connection.subscribe(LaravelInfoChanged.TOPIC, object : LaravelInfoChanged {
            override fun changed() {
                statusBar.updateWidget(ID)
                project.getService(StatusBarWidgetsManager::class.java)?.updateWidget(laravelWidgetFactory)
            }
        })
    }

    override fun getClickConsumer(): Nothing? {
        return null
    }
}
