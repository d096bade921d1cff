package com.selvotec.plugin.toolwindow.logViewer.data.matchers

import com.selvotec.plugin.toolwindow.logViewer.data.LogIssue

/** Chooses which loaded issues the list shows. */
interface LogIssuesMatcher {
    /**
     * True keeps [group] in the list; false hides it.
     */
    fun matches(group: LogIssue): Boolean
}
