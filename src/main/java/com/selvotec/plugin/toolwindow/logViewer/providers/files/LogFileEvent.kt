/*
 * Turns one log entry into a LogIssueEvent with a message, timestamp, body, severity and optional
 * JSON metadata, and builds its display sections when they are read. The sections getter walks the
 * body line by line, using a current section type, a stacktrace flag and a line buffer; the local
 * flush turns the buffered lines into one section. A stacktrace marker opens a trace that runs
 * until a blank line, and each exception title becomes a section of its own.
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.files

import com.selvotec.plugin.toolwindow.logViewer.data.EventSection
import com.selvotec.plugin.toolwindow.logViewer.data.LogIssueEvent
import com.selvotec.plugin.toolwindow.logViewer.data.sections.MetadataSection
import com.selvotec.plugin.toolwindow.logViewer.data.sections.PlainTextSection
import com.selvotec.plugin.toolwindow.logViewer.data.sections.StacktraceSection
import com.selvotec.plugin.toolwindow.logViewer.data.sections.TitleTextSection
import com.lorlalin.plugin_pack.strings.cutFromCenter
import kotlinx.datetime.Instant
import kotlinx.serialization.json.JsonElement

class LogFileEvent(
    message: String,
    override val date: Instant,
    private val text: String,
    override val level: LogIssueEvent.Severity = LogIssueEvent.Severity.ERROR,
    private val metadata: Map<String, JsonElement> = mapOf(),
) : LogIssueEvent {
    /**
     * Puts the date and message on one line, then a blank line, then the body; trimIndent strips
     * the template's shared indentation.
     */
    override val textForAi: String
        get() = """
        $date $message

        $text
    """.trimIndent()

    // Falls back to the first line of the text when no message was given
    override val message: String = message
        get() = if (field.isBlank()) text.lines().first().cutFromCenter(100) else field

    /**
     * Built again on each access. Metadata comes first, then the text is split into plain-text,
     * stacktrace and exception sections in the order they appear. Blank text yields the metadata
     * alone.
     */
    override val sections: List<EventSection>
        get() {
            val sections = mutableListOf<EventSection>()
            if (metadata.isNotEmpty()) sections += MetadataSection(metadata)
            if (text.isBlank()) return sections

            val currentLines = mutableListOf<String>()
            var currentType = EventSection.Type.TEXT
            var inStacktrace = false

            // An all-blank buffer adds nothing, so a second flush in a row is harmless; types
            // other than the three handled are dropped.
            fun flush() {
                val content = currentLines.joinToString("\n").trimEnd()
                if (content.isNotEmpty()) {
                    when (currentType) {
                        EventSection.Type.TEXT ->
                            sections += PlainTextSection(content)
                        EventSection.Type.STACKTRACE ->
                            sections += StacktraceSection(FileStacktraceParser.parse(content))
                        EventSection.Type.EXCEPTION ->
                            sections += ExceptionTitleSectionParser.parse(content)
                        else -> {}
                    }
                }
                currentLines.clear()
            }

            fun isStacktraceMarker(line: String): Boolean =
                line.startsWith("[stacktrace]")

            text.lineSequence().forEach { line ->
                when {
                    // The marker line itself is not buffered, so only the lines after it go to the
                    // stacktrace parser.
                    !inStacktrace && isStacktraceMarker(line) -> {
                        flush(); currentType = EventSection.Type.STACKTRACE; inStacktrace = true
                    }

                    !inStacktrace && line.startsWith(previousExceptionPrefix) -> {
                        // The pending lines are flushed first, so any text collected so far stays
                        // before the title.
                        flush()
                        sections += TitleTextSection("Caused by previous exception: ")
                        val l = line.removePrefix(previousExceptionPrefix)
                        if (ExceptionTitleSectionParser.isExceptionTitle(l)) {
                            // A title after the prefix becomes a one-line exception section at
                            // once, and the type returns to text so the next lines start a fresh
                            // plain section.
                            currentType = EventSection.Type.EXCEPTION; currentLines.add(l); flush(); currentType =
                                EventSection.Type.TEXT
                        } else {
                            currentLines.add(l)
                        }
                    }

                    // Skipped inside a stacktrace, so lines there that look like titles stay part
                    // of the trace.
                    !inStacktrace && ExceptionTitleSectionParser.isExceptionTitle(line) -> {
                        flush(); currentType = EventSection.Type.EXCEPTION; currentLines.add(line); flush(); currentType =
                        EventSection.Type.TEXT
                    }

                    // The blank line is not kept: "[stacktrace]", two frames, then "" gives one
                    // stacktrace section holding only the two frames.
                    inStacktrace && line.isBlank() -> {
                        flush(); currentType = EventSection.Type.TEXT; inStacktrace = false
                    }

                    else -> currentLines.add(line)
                }
            }
            // Emits what is left, so a stacktrace with no closing blank line still appears.
            flush()
            return sections
        }

    companion object {
        private const val previousExceptionPrefix = "[previous exception] "
    }
}
