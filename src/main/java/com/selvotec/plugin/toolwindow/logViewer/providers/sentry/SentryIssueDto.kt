/*
 * Raw Sentry issue fields kept as text; parsing happens in SentryIssue.
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.sentry

data class SentryIssueDto(
    val id: String,
    val title: String,
    val level: String,
    val firstSeen: String,
    val lastSeen: String,
    val count: String
)
