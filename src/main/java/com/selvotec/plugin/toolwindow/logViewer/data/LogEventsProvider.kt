/*
 * Base for sources of log issues: subclasses supply the name, icon, issues and configuration
 * handling, and the base keeps listeners that notifyConfigurationChanged calls with this provider.
 */
package com.selvotec.plugin.toolwindow.logViewer.data

import javax.swing.Icon

abstract class LogEventsProvider {
    abstract val name: String
    abstract val icon: Icon?
    abstract val tooltip: String?
    abstract fun getIssues(): List<LogIssue>
    abstract val isConfigured: Boolean
    abstract fun configure()
    abstract fun clearConfiguration()


    interface ProviderConfigurationChanged {
        fun onProviderConfigChanged(provider: LogEventsProvider)
    }
    /**
     * Kept as a set, so registering the same listener twice still gives one callback per
     * notification.
     */
    private val listeners = mutableSetOf<ProviderConfigurationChanged>()
    fun onConfigurationChanged(listener: ProviderConfigurationChanged) {
        listeners.add(listener)
    }
    fun notifyConfigurationChanged() {
        listeners.forEach { it.onProviderConfigChanged(this) }
    }
}
