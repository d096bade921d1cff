/*
 * A grouped log issue whose events are fetched through a matcher, with the count and latest event
 * derived from that filtered list.
 */
package com.selvotec.plugin.toolwindow.logViewer.data

import com.selvotec.plugin.toolwindow.logViewer.data.matchers.IssueEventsMatcher
import kotlinx.datetime.Instant
import javax.swing.Icon

interface LogIssue {
    val name: String
    val icon: Icon?
    fun getCount(matcher: IssueEventsMatcher) : Int {
        return getEvents(matcher).count()
    }
    val priority: Long
        get() = 0
    fun getEvents(matcher: IssueEventsMatcher): List<LogIssueEvent>
    fun getLatestEvent(matcher: IssueEventsMatcher): LogIssueEvent? {
        // Takes the first element, so this is the latest event only if getEvents lists newest
        // first.
        return getEvents(matcher).firstOrNull()
    }
    fun firstSeen(): Instant? {
        return null
    }
    fun lastSeen(): Instant? {
        return null
    }
}
