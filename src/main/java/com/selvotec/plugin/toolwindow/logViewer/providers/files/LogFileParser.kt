/*
 * Reads a log of bracket-timestamped entries into LogFileEvent objects. parse starts a new entry
 * at every line matching the entry-start pattern; toSegment pulls out date, severity and the
 * remaining text, and toLogFileEvent maps the severity and splits off either JSON metadata or a
 * first-line message. For files over the size threshold, getEvents first collects entry offsets so
 * it can skip ahead to the last maxEvents entries before parsing.
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.files

import com.intellij.openapi.vfs.VirtualFile
import com.selvotec.plugin.toolwindow.logViewer.data.LogIssueEvent
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import java.io.BufferedReader

object LogFileParser {
    /**
     * 20 * 1024 * 1024 = 20971520 bytes.
     */
    private const val BIG_FILE_THRESHOLD_IN_BYTES: Long = 20 * 1024 * 1024

    /**
     * Captures date, time and level from a header such as "[YYYY-MM-DD hh:mm:ss] channel.ERROR: ";
     * the level matches in any case.
     */
    private val entryStartRegex =
        Regex("""^\[(\d{4}-\d{2}-\d{2})\s+(\d{2}:\d{2}:\d{2})]\s+\S+\.(DEBUG|INFO|NOTICE|WARNING|ERROR|CRITICAL|ALERT|EMERGENCY|FATAL):\s+""", RegexOption.IGNORE_CASE)

    private data class LogFileSegment(val date: Instant, val severity: String, val text: String)

    private fun LogFileSegment.toLogFileEvent(): LogFileEvent {
        // DEBUG and NOTICE are shown as INFO, and CRITICAL, ALERT, EMERGENCY and FATAL as ERROR.
        val level = when(severity.uppercase()) {
            "DEBUG" -> LogIssueEvent.Severity.INFO
            "INFO" -> LogIssueEvent.Severity.INFO
            "NOTICE" -> LogIssueEvent.Severity.INFO
            "WARNING" -> LogIssueEvent.Severity.WARNING
            "ERROR" -> LogIssueEvent.Severity.ERROR
            "CRITICAL" -> LogIssueEvent.Severity.ERROR
            "ALERT" -> LogIssueEvent.Severity.ERROR
            "EMERGENCY" -> LogIssueEvent.Severity.ERROR
            "FATAL" -> LogIssueEvent.Severity.ERROR
            else -> LogIssueEvent.Severity.NONE
        }

        // JSON text gives its exception string as the body and its other fields as metadata.
        val json = LogJsonSplitter.split(text)
        if (json != null) {
            return LogFileEvent(message = json.message, date = date, text = json.json.exception, level = level, metadata = json.json.unknown)
        }

        val (message, text) = textRowSplit(text)

        return LogFileEvent(message = message, date = date, text = text, level = level)
    }

    private fun textRowSplit(text: String): Pair<String, String> {
        return (text.lines().firstOrNull()?.trim() ?: "") to text.lines().drop(1).joinToString("\n")
    }

    private fun toSegment(text: String): LogFileSegment? {
        val regexMatch = entryStartRegex.find(text) ?: return null
        val (rawDate, rawTime, severity) = regexMatch.destructured

        // The timestamp carries no zone, so the system default is used; an unparsable one becomes
        // DISTANT_PAST rather than losing the entry.
        val date = try {
            LocalDateTime.parse("${rawDate}T${rawTime}").toInstant(TimeZone.currentSystemDefault())
        } catch (_: Throwable) {
            Instant.DISTANT_PAST
        }

        return LogFileSegment(date, severity, text.substring(regexMatch.range.last + 1))
    }

    fun getEvents(file: VirtualFile, maxEvents: Int): List<LogFileEvent> {
        val r = file.inputStream.bufferedReader()

        if (file.length > BIG_FILE_THRESHOLD_IN_BYTES){ // big files
            val offsets = findForwardOffsets(file)
            // With 500 offsets and maxEvents 100, it skips to offsets[400], the first of the last
            // 100 headers.
            if (offsets.size > maxEvents) {
                val targetOffset = offsets[offsets.size - maxEvents]
                r.skip(targetOffset)
            }
        }

        // takeLast also caps smaller files, which are parsed whole.
        return parse(r).takeLast(maxEvents)
    }

    fun getEvents(text: String): List<LogFileEvent> {
        return parse(text.byteInputStream().bufferedReader())
    }

    private fun parse(reader: BufferedReader): List<LogFileEvent> {
        val entries = mutableListOf<LogFileSegment>()
        val buffer = StringBuilder()

        fun flush() {
            if (buffer.isNotEmpty()) {
                toSegment(buffer.toString())?.also(entries::add)
                buffer.clear()
            }
        }

        // Lines before the first header are buffered and then dropped, because toSegment finds no
        // header at their start.
        reader.forEachLine { line ->
            if (entryStartRegex.containsMatchIn(line)) {
                flush()
            }
            buffer.append(line).append('\n')
        }

        flush()

        return entries.map { x -> x.toLogFileEvent() }
    }

    private fun findForwardOffsets(file: VirtualFile): List<Long> {
        val result = mutableListOf<Long>()
        var accOffset = 0L

        val reader = file.inputStream.bufferedReader()

        reader.forEachLine { line ->
            if (line.startsWith("[") && entryStartRegex.containsMatchIn(line)) {
                result.add(accOffset)
            }

            // The reader drops each line's "\n" (the framework's log formatter ends lines with it),
            // and the offset must count it to land on the header.
            accOffset += line.length + 1
        }

        reader.close()

        return result
    }
}
