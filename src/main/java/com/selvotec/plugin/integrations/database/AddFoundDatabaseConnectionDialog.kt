/*
 * Shows a dialog listing found database connections as checkboxes and records each checkbox state
 * in a map keyed by connection config. When the user confirms, only the checked configs become
 * data sources. If Laravel Cloud settings are initialized, a left-side button fetches Laravel
 * Cloud database clusters over the network and appends them to the same list on the UI thread. The
 * panel and scroll pane are lazy, so they are first built when init() asks for the center panel.
 * The OK button state is recomputed after every change to the list or to a checkbox.
 */
package com.selvotec.plugin.integrations.database

import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBScrollPane
import com.intellij.util.ui.JBUI
import com.selvotec.plugin.common.threading.runNetworkCallThenUi
import com.selvotec.plugin.common.ui.PositionAndWidthBasedDialog
import com.selvotec.plugin.extension.notifications.showNotificationWarning
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.selvotec.plugin.toolwindow.laravelCloud.api.LaravelCloudApiClient
import com.selvotec.plugin.toolwindow.laravelCloud.settings.LaravelCloudSettings
import com.selvotec.plugin.toolwindow.laravelCloud.ui.LaravelCloudCredentialsDialog
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.ReadOnlyContainerEditor
import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.event.ActionEvent
import javax.swing.Action
import javax.swing.AbstractAction
import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.JPanel

internal class AddFoundDatabaseConnectionDialog(
    private val settings: LaravelIdeaSettings,
    connections: List<DatabaseConnectionConfig>,
) : PositionAndWidthBasedDialog(settings.project, "add_found_databases") {
    /**
     * This is a mutable copy, so Cloud results can be appended without touching the caller's list.
     */
    private val connections: MutableList<DatabaseConnectionConfig> = connections.toMutableList()
    /**
     * Every config starts unchecked. Configs that compare equal share one entry, so checking one
     * counts for all of them in filteredConnections.
     */
    private val selected = this.connections.associateWith { false }.toMutableMap()
    private val formContainer: FormContainer = createFormContainer { panel ->
        // remove default border
        panel.border = BorderFactory.createEmptyBorder()
    }

    /**
     * The preferred size is fixed at 600x300 and horizontal scrolling is off, so long connection
     * labels do not widen the dialog; extra rows scroll vertically. addConnections revalidates
     * this same instance.
     */
    private val scrollPane: JBScrollPane by lazy {
        JBScrollPane(formContainer.panel).apply {
            horizontalScrollBarPolicy = JBScrollPane.HORIZONTAL_SCROLLBAR_NEVER
            preferredSize = Dimension(600, 300)
            border = BorderFactory.createEmptyBorder()
        }
    }

    /**
     * Built on first access, which is the createCenterPanel call made by init(). Only the
     * connections known at that moment are registered here; later ones arrive through
     * addConnections.
     */
    private val panel: JPanel by lazy {
        JPanel(BorderLayout()).apply {
            add(JBLabel("Found database connections:").apply {
                border = BorderFactory.createEmptyBorder(0, 10, 5, 0)
            }, BorderLayout.NORTH)
            connections.forEach {
                ConnectionEditor(it).registerFields(formContainer)
            }

            add(scrollPane, BorderLayout.CENTER)
        }
    }

    /**
     * init() must run before selectedListener, because okAction and the center panel only exist
     * after it. Since nothing starts checked, OK begins disabled.
     */
    init {
        title = "Add Database Connections"
        setOKButtonText("Add Selected")
        init()
        selectedListener()
    }

    override fun createCenterPanel(): JComponent = panel
    /**
     * If Cloud settings are not initialized, there are no left-side actions, so the button is not
     * shown at all.
     */
    override fun createLeftSideActions(): Array<Action> {
        val laravelCloudSettings = LaravelCloudSettings.getInstance(settings.project)
        if (!laravelCloudSettings.isInitialized) {
            return emptyArray()
        }

        return arrayOf(
            object : AbstractAction("Add Laravel Cloud Databases") {
                override fun actionPerformed(event: ActionEvent) {
                    val token = laravelCloudSettings.getApiToken(settings.project)
                    // When no API token is stored, the credentials dialog asks for one and
                    // continues with the token it returns; its second callback value is ignored.
                    if (token == null) {
                        // show dialog
                        LaravelCloudCredentialsDialog().showDialog(settings.project) { apiToken, _ ->
                            addCloudDatabases(apiToken)
                        }
                    } else {
                        addCloudDatabases(token)
                    }
                }

                private fun addCloudDatabases(token: String) {
                    // The fetch runs as a network call, and the result is handled in the UI step,
                    // where an empty list only shows a warning and leaves the dialog unchanged.
                    runNetworkCallThenUi({
                        LaravelCloudApiClient(token).fetchDatabaseClusters()
                    }) { newConnections ->
                        if (newConnections.isEmpty()) {
                            showNotificationWarning(settings.project, "Laravel Cloud", "No available database clusters found.")
                        } else {
                            addConnections(newConnections)
                        }
                    }
                }
            }
        )
    }

    private fun selectedListener() {
        // OK is enabled only while at least one listed connection is checked.
        okAction.isEnabled = filteredConnections().isNotEmpty()
    }

    /**
     * showAndGet returns false on cancel, and then nothing is created. Otherwise one data source
     * is created per checked config, in list order, with Cloud additions coming after the initial
     * ones.
     */
    fun showAndAddConnections() {
        if (!showAndGet()) {
            return
        }

        val connectionsFactory = DataSourceFactory(settings.project)
        filteredConnections().forEach {
            connectionsFactory.createAndAddDataSource(it)
        }
    }

    /**
     * New configs start unchecked and get their own checkbox rows. The layout is regenerated and
     * revalidated so the rows appear in the open dialog, and the OK state is recomputed
     * afterwards.
     */
    fun addConnections(newConnections: List<DatabaseConnectionConfig>) {
        this.connections.addAll(newConnections)
        newConnections.forEach { config ->
            selected[config] = false
            ConnectionEditor(config).registerFields(formContainer)
        }
        formContainer.regenerateLayout()
        formContainer.panel.revalidate()
        formContainer.panel.repaint()
        scrollPane.revalidate()
        selectedListener()
    }

    private fun filteredConnections(): List<DatabaseConnectionConfig> {
        // The comparison is written as "== true" because a lookup for a config missing from the
        // map gives null, which this treats as unchecked.
        return connections.filter { selected[it] == true }
    }

    /**
     * This is an inner class so each checkbox can update the dialog's selected map and call
     * selectedListener directly.
     */
    private inner class ConnectionEditor(private val connection: DatabaseConnectionConfig) : ReadOnlyContainerEditor() {
        private val checkbox = JBCheckBox(formatConnectionDetails(connection), false).apply {
            // The map is updated from the checkbox's own state on every click, and OK is
            // re-evaluated immediately.
            addActionListener {
                selected[connection] = isSelected
                selectedListener()
            }
        }

        override fun registerFields(container: FormContainer) {
            container.addField(null, checkbox)
        }

        override fun getComponents(): List<JComponent> {
            return listOf(checkbox)
        }

        /**
         * Builds an HTML label that shows the name in the normal color, followed by details in the
         * disabled-label color. For example, driver "mysql", host "localhost", port 3306 and
         * database "app" give "mysql | localhost:3306 | app". With a null port the host appears
         * without a colon, and a null host or database is skipped.
         */
        private fun formatConnectionDetails(config: DatabaseConnectionConfig): String {
            val parts = mutableListOf(config.driver) // Add driver
            if (config.hostname != null) {
                parts.add("${config.hostname}${config.port?.let { ":$it" } ?: ""}") // Host and port
            }
            if (config.database != null) {
                parts.add(config.database) // Database/service
            }

            val color = JBUI.CurrentTheme.Label.disabledForeground()
            // Each RGB component is written as two hex digits, so (128, 128, 128) becomes
            // "#808080".
            val hexColor = "#%02x%02x%02x".format(color.red, color.green, color.blue)
            // The nowrap style keeps each label on one line, which the disabled horizontal
            // scrollbar then clips instead of wrapping.
            return "<html><span style='white-space:nowrap;'>${config.name} <font color='$hexColor'>${parts.joinToString(" | ")}</font></span></html>"
        }

    }
}
