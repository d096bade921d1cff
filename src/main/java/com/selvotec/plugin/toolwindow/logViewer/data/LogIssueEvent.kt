/*
 * A single log entry with a severity, message, time, optional detail sections and AI text, plus a
 * helper that maps level strings to severities.
 */
package com.selvotec.plugin.toolwindow.logViewer.data

import com.intellij.icons.AllIcons
import kotlinx.datetime.Instant
import javax.swing.Icon

interface LogIssueEvent {
    enum class Severity {
        ERROR,
        WARNING,
        INFO,
        NONE;

        /**
         * NONE falls into the else branch and shares the information icon with INFO.
         */
        val icon: Icon
            get() = when (this) {
                ERROR -> AllIcons.General.Error
                WARNING -> AllIcons.General.Warning
                INFO -> AllIcons.General.Information
                else -> AllIcons.General.Information
            }

    }

    val level: Severity
    val message: String
    val date: Instant
    val sections: List<EventSection>
        get() = emptyList()
    val textForAi: String

    companion object {
        fun guessSeverity(message: String?): Severity {
            // The level is lowercased before matching, so "ERROR" and "Debug" both match; null and
            // unknown levels such as "notice" fall back to ERROR.
            return when (message?.lowercase()) {
                "info", "debug" -> Severity.INFO
                "error", "fatal", "critical" -> Severity.ERROR
                "warning" -> Severity.WARNING
                else -> Severity.ERROR
            }
        }
    }
}
