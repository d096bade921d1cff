package com.selvotec.plugin.toolwindow.logViewer.data.matchers

import com.selvotec.plugin.toolwindow.logViewer.data.LogIssueEvent

/** Chooses which events of an issue count and show. */
interface IssueEventsMatcher {
    fun matches(event: LogIssueEvent): Boolean

    companion object {
        /**
         * Accepts every event, so filtering with it keeps them all.
         */
        val ALL: IssueEventsMatcher = object : IssueEventsMatcher {
            override fun matches(event: LogIssueEvent) = true
        }
    }
}
