/*
 * Formats an instant as a short relative age against the system clock.
 */
package com.lorlalin.plugin_pack.date

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes

/**
 * The elapsed whole seconds are divided down and truncated, with months as 30 days and years as
 * 365, so 90000 s (25 h) gives "1d ago". A future instant gives a negative count and shows "just
 * now".
 */
fun Instant.asTimeAgo() = with(Clock.System.now().minus(this).inWholeSeconds) {
    when {
        this < 60 -> "just now"
        this < 60.minutes.inWholeSeconds -> "${div(60)}m ago"
        this < 24.hours.inWholeSeconds -> "${div(60.minutes.inWholeSeconds)}h ago"
        this < 30.days.inWholeSeconds -> "${div(24.hours.inWholeSeconds)}d ago"
        this < 365.days.inWholeSeconds -> "${div(30.days.inWholeSeconds)}mo ago"
        else -> "${div(365.days.inWholeSeconds)}y ago"
    }
}
