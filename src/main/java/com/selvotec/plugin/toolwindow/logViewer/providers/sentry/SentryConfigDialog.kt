/*
 * Configures the Sentry log source in place. Construction loads the organisations the token can
 * see, then the projects of the selected organisation, both over blocking HTTP calls. Each request
 * goes through load, which turns a SentryApiException into an empty list and a message in
 * errorLabel. Every change of organisation reloads the project list. OK writes the chosen slug and
 * project id into SentrySettingsState.
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.sentry

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.SimpleListCellRenderer
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.selvotec.plugin.toolwindow.logViewer.settings.SentrySettingsState
import com.selvotec.plugin.toolwindow.logViewer.ui.LogViewerTheme
import javax.swing.DefaultComboBoxModel
import javax.swing.JComponent
import javax.swing.JLabel

/**
 * Picks the organisation and the project whose issues the log viewer lists, from what the token
 * can see. A failed request shows its message in the dialog instead of the lists.
 */
class SentryConfigDialog(
    project: Project,
    provider: SentryLogEventsProvider,
    private val configuration: SentrySettingsState,
    token: String,
) : DialogWrapper(project) {
    private val client = SentryApiClient(configuration, configuration.loadBaseUrl().orEmpty(), token)
    private val errorLabel = JLabel().apply { foreground = LogViewerTheme.errorColor }
    private val organizationBox = ComboBox(emptyArray<SentryOrganizationDto>()).apply {
        name = "organization"
        renderer = SimpleListCellRenderer.create { label, value, _ -> label.text = value?.name.orEmpty() }
    }
    private val projectBox = ComboBox(emptyArray<SentryProjectDto>()).apply {
        name = "project"
        renderer = SimpleListCellRenderer.create { label, value, _ -> label.text = value?.name.orEmpty() }
    }

    init {
        title = "Configure ${provider.name}"
        val organizations = load { client.fetchOrganizations() }
        organizationBox.model = DefaultComboBoxModel(organizations.toTypedArray())
        // A new DefaultComboBoxModel selects its first item when it is not empty. The stored slug
        // overrides that when the token still sees that organisation; otherwise the first one
        // stays selected.
        organizations.firstOrNull { it.slug == configuration.organizationSlug }?.let { organizationBox.selectedItem = it }
        // The listener is attached after the initial selection so that setting it does not start a
        // project load; the explicit loadProjects below does the first load.
        organizationBox.addActionListener { loadProjects() }
        loadProjects()
        // Called last, so createCenterPanel sees combo boxes that already hold their models and
        // any error text.
        init()
    }

    private fun loadProjects() {
        val organization = organizationBox.selectedItem as? SentryOrganizationDto
        // With no organisation selected (none loaded), no request is made and the project list is
        // empty.
        val projects = organization?.let { load { client.fetchProjects(it.slug) } }.orEmpty()
        projectBox.model = DefaultComboBoxModel(projects.toTypedArray())
        projects.firstOrNull { it.id == configuration.projectId }?.let { projectBox.selectedItem = it }
    }

    private fun <T> load(request: () -> List<T>): List<T> = try {
        // A successful request clears the label, so an earlier error goes away once a later load
        // works.
        request().also { errorLabel.text = "" }
    } catch (e: SentryApiException) {
        errorLabel.text = e.message
        emptyList()
    }

    override fun createCenterPanel(): JComponent = createFormContainer().apply {
        addField(JLabel("Organization:"), organizationBox)
        addField(JLabel("Project:"), projectBox)
        addComponent(errorLabel, true)
    }.panel

    /** OK without a project chosen (none loaded) keeps the source unconfigured. */
    override fun doOKAction() {
        val organization = organizationBox.selectedItem as? SentryOrganizationDto
        val project = projectBox.selectedItem as? SentryProjectDto
        // Both values are written even when empty, which replaces any earlier slug and id.
        configuration.organizationSlug = organization?.slug.orEmpty()
        configuration.projectId = project?.id.orEmpty()
        configuration.configured = organization != null && project != null
        super.doOKAction()
    }
}
