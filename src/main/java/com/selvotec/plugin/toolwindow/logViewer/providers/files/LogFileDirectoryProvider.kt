/*
 * Supplies log issues by reading the newest .log files in a configured project directory, parsing
 * up to 1000 events across them and grouping similar events into issues ranked by size. The
 * configuration lives in the project's LogViewerSettings state. Clearing it, or confirming the
 * configuration dialog, notifies listeners so that views can reload.
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.files

import com.intellij.icons.AllIcons
import com.selvotec.plugin.common.threading.checkProcessCancelled
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.toolwindow.logViewer.clustering.Clusterer
import com.selvotec.plugin.toolwindow.logViewer.data.LogEventsProvider
import com.selvotec.plugin.toolwindow.logViewer.data.LogIssue
import com.selvotec.plugin.toolwindow.logViewer.data.matchers.IssueEventsMatcher
import com.selvotec.plugin.toolwindow.logViewer.settings.LogFileDirectorySettingsState
import com.selvotec.plugin.toolwindow.logViewer.settings.LogViewerSettings
import javax.swing.Icon

class LogFileDirectoryProvider(private val settings: LaravelIdeaSettings) : LogEventsProvider() {

    companion object {
        const val MAX_PARSED_EVENTS = 1000
        const val NAME = "Log Files"
    }

    /**
     * This is read once at construction, and both clear() and the dialog act on this same state
     * object.
     */
    private val configuration: LogFileDirectorySettingsState = LogViewerSettings.getInstance(settings.project).state.logFiles

    override val name: String
        get() = NAME

    override val icon: Icon
        get() = AllIcons.General.ProjectStructure

    override val tooltip: String
        get() = "Log files from project directories"

    override val isConfigured: Boolean
        get() = configuration.configured

    override fun clearConfiguration() {
        configuration.clear()
        notifyConfigurationChanged()
    }

    override fun getIssues(): List<LogIssue> {
        val logsDir = settings.getProjectFile(configuration.logsDirectory) ?: return emptyList()

        if (!logsDir.isDirectory) return emptyList()

        // Only direct children are scanned, newest modification stamp first, up to maxFilesToParse
        // files.
        val recentFiles = logsDir.children
            .filter { it.extension == "log" }
            .sortedByDescending { it.timeStamp }
            .take(configuration.maxFilesToParse)

        var loadedEvents = 0
        // flatMap handles the files in order, so each file gets the budget left by the earlier
        // ones: if the first yields 700 events, the second may return at most 300 and later files
        // return none.
        val allEvents = recentFiles.flatMap { file ->
            checkProcessCancelled()

            if (loadedEvents >= MAX_PARSED_EVENTS) return@flatMap emptyList()

            LogFileParser.getEvents(file, MAX_PARSED_EVENTS - loadedEvents)
                .sortedByDescending { it.date }
                .also { loadedEvents += it.size }
        }

        // Each cluster becomes an issue titled by its first event's message, and the issues are
        // then ordered by their total count.
        return Clusterer(similarityThreshold = 0.5)
            .groupIntoIssues(allEvents) { events ->
                events.takeIf { it.isNotEmpty() }
                    ?.let { SemanticLogIssue(events.first().message, events) }
            }
            .sortedByDescending { it.getCount(IssueEventsMatcher.ALL) }

    }

    override fun configure() {
        val dialog = LogFileConfigurationDialog(settings.project, this, configuration)
        // Cancelling the dialog returns without notifying listeners.
        if (!dialog.showAndGet()) return

        notifyConfigurationChanged()
    }
}
