/*
 * Drives the log viewer tool window end to end. The launcher prints the window as text.
 * openLogViewer builds it for a project, and the tests find components in it to select, type into
 * and click. Each step is checked through the componentTree text, output printed by clicked links,
 * or the list model. The last test clears the configured log files first and fills the settings
 * dialog, so the window loads only after that dialog is confirmed.
 */
package com.selvotec.plugin.toolwindow.logViewer

import com.intellij.idea.componentTree
import com.intellij.openapi.application.ApplicationManager
import com.intellij.ui.SearchTextField
import com.intellij.ui.components.JBList
import com.lorlalin.plugin_pack.ui.ClickableLabel
import com.selvotec.plugin.testing.launch
import com.selvotec.plugin.testing.openFixture
import com.selvotec.plugin.testing.printedBy
import com.selvotec.plugin.toolwindow.logViewer.data.LogIssue
import com.selvotec.plugin.toolwindow.logViewer.settings.LogViewerSettings
import java.awt.Component
import javax.swing.JButton
import javax.swing.JSpinner
import javax.swing.JTextField
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse

class LogFilesToolWindowTest {
    init {
        // Set in the constructor, so it holds before any test method runs on this instance.
        ApplicationManager.getApplication().isUnitTestMode = true
    }

    @Test
    fun `the tool window lists the grouped issues of the project's log files`() {
        // launch fails the test with the launcher's output if it exits with a non-zero code.
        val output = launch("toolwindow", "Laravel Logs")
        assertContains(output, "ComboBox: Log Files")
        // Issue rows read as name, count and timing. A single event shows Occurred once instead of
        // a count.
        assertContains(output, "- Payment failed for order 1057: card declined | 2 | Started ")
        assertContains(output, "- Slow query took 2300 ms | Occurred once ")
        assertContains(output, "- Queue worker restarted | Occurred once ")
        assertContains(output, "JLabel: Select an issue from the list")
    }

    @Test
    fun `an issue shows its latest event, then all its events, with links into the project`() {
        val window = openLogViewer(openFixture())
        // Selecting the first issue replaces the placeholder label with that issue's latest event.
        window.find<JBList<*>>().selectedIndex = 0
        val latest = componentTree(window)
        assertContains(latest, "JTextArea: Payment failed for order 1057: card declined")
        assertContains(latest, "Metadata\n")
        assertContains(latest, "Exception: App\\Exceptions\\PaymentFailedException (code 402) in /app/Services/PaymentService.php:11")
        assertContains(latest, "App\\Services\\PaymentService->charge(1057) at /app/Http/Controllers/OrderController.php:25\n")
        assertContains(latest, "▸ 1 vendor frame")
        // The latest event is shown alone, so this text is absent from its view.
        assertFalse("Gateway answered 402" in latest)

        window.find<JButton> { it.text == "Show similar events" }.doClick()
        val all = componentTree(window)
        assertContains(all, "JTextArea: Payment failed for order 1042: card declined")
        assertContains(all, "Caused by previous exception: Exception: RuntimeException (code 0) in /app/Services/PaymentService.php:10")
        assertContains(all, "▸ 3 vendor frames")

        // Vendor frames start collapsed behind a count and open on click.
        window.clickText("▸ 3 vendor frames")
        assertContains(componentTree(window), "Illuminate\\Routing\\Controller->callAction('store', Array) at /vendor/laravel")
        // Clicks print rather than open editors here. The captured lines give project-relative
        // paths in click order, and a class name resolves to its declaring file and line.
        val opened = printedBy {
            window.clickText("/app/Services/PaymentService.php:10")
            window.clickText("App\\Exceptions\\PaymentFailedException")
        }
        assertEquals("opened app/Services/PaymentService.php:10\nopened app/Exceptions/PaymentFailedException.php:5\n", opened)
    }

    @Test
    fun `the search field filters the issues by name`() {
        val window = openLogViewer(openFixture())
        // Filtering ignores case: QUEUE matches Queue worker restarted.
        window.find<SearchTextField>().text = "QUEUE"
        assertEquals(listOf("Queue worker restarted"), issueNames(window))
        // A blank search text filters nothing, so all three issues return.
        window.find<SearchTextField>().text = " "
        assertEquals(3, issueNames(window).size)
    }

    @Test
    fun `an unconfigured log source links to its dialog and loads after OK`() {
        val project = openFixture()
        // Clearing the configured log files puts the window in its unconfigured state before it is
        // built.
        LogViewerSettings.getInstance(project).state.logFiles.clear()
        val window = openLogViewer(project)
        assertContains(componentTree(window), "JLabel: Provider not configured")

        // The handler fills the dialog's fields and returns true. The call collects the title of
        // each dialog shown while the label is clicked.
        val dialogs = answeringDialogs({ dialog ->
            dialog.contentPane.find<JTextField> { it.name == "logsDirectory" }.text = "storage/logs"
            dialog.contentPane.find<JSpinner>().value = 1
            true
        }) { window.find<ClickableLabel> { it.text == "Configure Log Files" }.mouseClick() }

        assertEquals(listOf("Configure Log Files"), dialogs)
        // The value set in the dialog is written back to the project's settings.
        assertEquals(1, LogViewerSettings.getInstance(project).state.logFiles.maxFilesToParse)
        assertEquals(3, issueNames(window).size)
    }

    private fun issueNames(window: Component): List<String> =
        window.find<JBList<*>>().model.let { model -> (0 until model.size).map { (model.getElementAt(it) as LogIssue).name } }
}
