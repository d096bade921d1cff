/*
 * Tests the log viewer's Sentry provider against a local SentryServer that serves
 * src/test/resources/sentry.json. The tests cover switching the provider combo box to Sentry,
 * filling in the two setup dialogs, listing issues and showing the latest event's sections. They
 * also cover mapping an exception DTO that has no frames, and the notifications shown when the
 * stored token is missing or refused. Each test opens its own fixture project and reads the window
 * through componentTree text dumps rather than component fields. The server is started by the
 * field initializer of each test instance and stopped after the test.
 */
package com.selvotec.plugin.toolwindow.logViewer

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.intellij.idea.componentTree
import com.intellij.notification.Notification
import com.intellij.notification.Notifications
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.components.JBList
import com.lorlalin.plugin_pack.ui.ClickableLabel
import com.selvotec.plugin.testing.openFixture
import com.selvotec.plugin.toolwindow.logViewer.data.sections.ExceptionSection
import com.selvotec.plugin.toolwindow.logViewer.providers.sentry.SentryEventDto
import com.selvotec.plugin.toolwindow.logViewer.providers.sentry.SentryIssueEvent
import com.selvotec.plugin.toolwindow.logViewer.settings.LogViewerSettings
import sentry.SentryServer
import java.io.File
import javax.swing.JPasswordField
import javax.swing.JTextField
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals

class SentryToolWindowTest {
    /**
     * start() supplies the port used in baseUrl, so the server must be declared above baseUrl for
     * it to be running when the URL is built.
     */
    private val server = SentryServer(JsonParser.parseString(File("src/test/resources/sentry.json").readText()).asJsonObject)
    private val baseUrl = "http://127.0.0.1:${server.start()}"

    /**
     * Stops the server that this test instance's initializer started.
     */
    @AfterTest
    fun stopServer() = server.stop()

    @Test
    fun `switching to Sentry sets it up, lists its issues and shows the latest event`() {
        val project = openFixture()
        val window = openLogViewer(project)
        // Selects the second provider, which a reopened window later shows as Sentry. Until Sentry
        // is configured, the viewer shows a "Configure Sentry" label instead of issues.
        window.find<ComboBox<*>>().selectedIndex = 1
        assertContains(componentTree(window), "ClickableLabel: Configure Sentry")

        // In every dialog, password fields get the test token and plain text fields get the server
        // URL, and returning true accepts the dialog. The recorded titles show that the token
        // dialog opens before the configuration dialog.
        val dialogs = answeringDialogs({ dialog ->
            dialog.contentPane.descendants().filterIsInstance<JTextField>().forEach {
                it.text = if (it is JPasswordField) "sntrys-test-token" else baseUrl
            }
            true
        }) { window.find<ClickableLabel> { it.text == "Configure Sentry" }.mouseClick() }
        assertEquals(listOf("Sentry API Token", "Configure Sentry"), dialogs)

        // Selecting the first issue loads its latest event. The tree then holds both issue rows
        // (title | count | ...) and the event's sections: the exception headline with file and
        // line, the message, a collapsed vendor frame, the chained previous exception, metadata
        // and geo context.
        window.find<JBList<*>>().selectedIndex = 0
        val tree = componentTree(window)
        assertContains(tree, "- PaymentFailedException: Card declined | 2 | Started ")
        assertContains(tree, "- Slow checkout | Occurred once ")
        assertContains(tree, "Exception: App\\Exceptions\\PaymentFailedException (code 0) in /app/Services/PaymentService.php:11")
        assertContains(tree, "Card declined\n")
        assertContains(tree, "▸ 1 vendor frame")
        assertContains(tree, "Caused by previous exception:\n")
        assertContains(tree, "Metadata\n")
        assertContains(tree, "Geo")

        // The dialogs only filled in a token and a URL, yet the settings hold an organization and
        // project, so setup stores those along with the provider. A newly opened viewer then
        // starts on Sentry.
        val settings = LogViewerSettings.getInstance(project).state
        assertEquals(listOf("Sentry", "acme", "4501"), listOf(settings.general.selectedProvider, settings.sentry.organizationSlug, settings.sentry.projectId))
        assertContains(componentTree(openLogViewer(project)), "ComboBox: Sentry")
    }

    @Test
    fun `an exception without frames is shown without a place`() {
        // Builds a minimal event with Gson: one exception entry whose stacktrace has an empty
        // frames list.
        val dto = Gson().fromJson("""{"title": "t", "dateCreated": "2025-05-12T11:40:27Z", "contexts": {}, "entries": [{"type": "exception",
            "data": {"values": [{"type": "RuntimeException", "value": "Gone", "stacktrace": {"frames": []}}]}}]}""", SentryEventDto::class.java)
        val exception = SentryIssueEvent(dto).sections.filterIsInstance<ExceptionSection>().single()
        // With no frames there is no file to name, so file is null, while the class name and
        // message come from type and value.
        assertEquals(listOf("RuntimeException", "Gone", null), listOf(exception.className, exception.message, exception.file))
    }

    @Test
    fun `a lost token and a refused token show error notifications`() {
        // With a null token the credentials key names an entry that was never stored, so the
        // failure notification offers a Configure action. A stored "revoked" token reaches the
        // server, and its 401 body is quoted in the message.
        val lost = notificationsOf(project = sentryConfigured(token = null))
        assertEquals("Failed to fetch Sentry API token: Please check your Sentry API token [Configure]", lost)

        val refused = notificationsOf(project = sentryConfigured(token = "revoked"))
        assertEquals("Failed to fetch Sentry issues: Sentry answered 401 to /projects/acme/4501/issues/: {\"detail\":\"Invalid token\"}", refused)
    }

    /** A project whose remembered setup is Sentry, with [token] in the credential store (none for null). */
    private fun sentryConfigured(token: String?): Project = openFixture().also { project ->
        val state = LogViewerSettings.getInstance(project).state
        // Marking Sentry as configured lets the viewer skip setup and fetch as soon as it opens.
        state.general.selectedProvider = "Sentry"
        state.sentry.apply {
            configured = true; baseUrl = this@SentryToolWindowTest.baseUrl; organizationSlug = "acme"; projectId = "4501"
            // Without a token, the credentials key is set to a name that nothing was stored under.
            if (token != null) storeToken(token) else credentialsUuid = "forgotten"
        }
    }

    /**
     * Subscribes before opening the viewer because fetching starts on open. Each notification
     * becomes "title: content" followed by " [action]" for every action, one notification per
     * line.
     */
    private fun notificationsOf(project: Project): String {
        val shown = mutableListOf<Notification>()
        project.messageBus.connect().subscribe(Notifications.TOPIC, Notifications { shown.add(it) })
        openLogViewer(project)
        return shown.joinToString("\n") { n -> "${n.title}: ${n.content}" + n.actions.joinToString("") { " [${it.templateText}]" } }
    }
}
