/*
 * Presents a keyed list of log events as an issue with a fixed error icon. Its priority, first and
 * last seen times and filtered queries are all derived from that event list.
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.files

import com.intellij.icons.AllIcons
import com.selvotec.plugin.toolwindow.logViewer.data.LogIssue
import com.selvotec.plugin.toolwindow.logViewer.data.LogIssueEvent
import com.selvotec.plugin.toolwindow.logViewer.data.matchers.IssueEventsMatcher
import kotlinx.datetime.Instant
import javax.swing.Icon

class SemanticLogIssue(private val key: String, private val allEvents: List<LogIssueEvent>) : LogIssue {
    override val name: String
        get() = key
    override val icon: Icon
        get() = AllIcons.General.Error
    /**
     * Epoch seconds of the newest event's date; an empty event list gives 0.
     */
    override val priority: Long
        get() = latestEvent()?.date?.epochSeconds ?: 0

    /**
     * Results are ordered newest first.
     */
    override fun getEvents(matcher: IssueEventsMatcher) = allEvents.filter { matcher.matches(it) }.sortedByDescending { it.date }

    private fun latestEvent() = allEvents.maxByOrNull { it.date }

    /**
     * With no events, minOf here and maxOf in lastSeen throw NoSuchElementException.
     */
    override fun firstSeen(): Instant = getEvents(IssueEventsMatcher.ALL).minOf { it.date }

    override fun lastSeen(): Instant = getEvents(IssueEventsMatcher.ALL).maxOf { it.date }
}
