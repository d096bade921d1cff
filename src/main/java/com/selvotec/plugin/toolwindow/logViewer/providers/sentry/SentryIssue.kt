/*
 * Adapts a Sentry issue record to the LogIssue interface: name, icon, count and timestamps come
 * straight from the DTO, while events are fetched through the API client only when first asked
 * for. The latest event and the full event list are cached separately per instance, and each
 * matcher filters after the cache. A failed latest-event fetch is retried on the next call, but a
 * failed list fetch caches an empty list.
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.sentry

import com.intellij.icons.AllIcons
import com.selvotec.plugin.toolwindow.logViewer.data.LogIssue
import com.selvotec.plugin.toolwindow.logViewer.data.LogIssueEvent
import com.selvotec.plugin.toolwindow.logViewer.data.matchers.IssueEventsMatcher
import kotlinx.datetime.Instant
import javax.swing.Icon

class SentryIssue(
    private val dto: SentryIssueDto,
    private val client: SentryApiClient
) : LogIssue {

    private var cachedEvents: List<SentryIssueEvent>? = null
    private var cachedLatestEvent: SentryIssueEvent? = null

    override val name: String get() = dto.title

    /**
     * Ignores the matcher; non-numeric count text makes toInt throw.
     */
    override fun getCount(matcher: IssueEventsMatcher): Int = dto.count.toInt()

    override val icon: Icon get() {
        return when (dto.level.lowercase()) {
            "error", "fatal", "critical" -> AllIcons.General.Error
            "warning" -> AllIcons.General.Warning
            else -> AllIcons.General.Information
        }
    }

    /**
     * Epoch seconds of last-seen; unparsable text yields 0.
     */
    override val priority: Long get() {
        return runCatching {
            kotlinx.datetime.Instant.parse(dto.lastSeen).epochSeconds
        }.getOrDefault(0L)
    }

    override fun getLatestEvent(matcher: IssueEventsMatcher): LogIssueEvent? {
        val cached = cachedLatestEvent
        // The cache holds the unfiltered event, so another matcher can still match it later.
        if (cached != null) return cached.takeIf { matcher.matches(it) }

        val fetched = runCatching {
            SentryIssueEvent(client.fetchLatestEvent(dto.id))
        }.getOrNull() ?: return null

        cachedLatestEvent = fetched
        return fetched.takeIf { matcher.matches(it) }
    }

    override fun getEvents(matcher: IssueEventsMatcher): List<LogIssueEvent> {
        val events = cachedEvents ?: loadEvents()
        // Newest first.
        return events.filter { matcher.matches(it) }.sortedByDescending { it.date }
    }

    override fun firstSeen(): Instant? = runCatching { Instant.parse(dto.firstSeen) }.getOrNull()
    override fun lastSeen(): Instant? = runCatching { Instant.parse(dto.lastSeen) }.getOrNull()

    private fun loadEvents(): List<SentryIssueEvent> {
        val events = runCatching {
            client.fetchEvents(dto.id).map { SentryIssueEvent(it) }
        }.getOrDefault(emptyList())
        cachedEvents = events
        return events
    }
}
