/*
 * Turns one Sentry event transfer object into the log viewer's event model by building display
 * sections and a plain-text trace dump. The sections getter walks each entry and sends exception
 * entries to parseExceptionEntry and message entries to parseMessageEntry. It then appends geo and
 * context metadata. Exception values are reversed so the last listed one is shown first, and
 * getFrames reverses each frame list the same way. Every property is recomputed on each read, and
 * nothing is cached.
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.sentry

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.selvotec.plugin.toolwindow.logViewer.data.EventSection
import com.selvotec.plugin.toolwindow.logViewer.data.LogIssueEvent
import com.selvotec.plugin.toolwindow.logViewer.data.sections.ExceptionSection
import com.selvotec.plugin.toolwindow.logViewer.data.sections.MetadataSection
import com.selvotec.plugin.toolwindow.logViewer.data.sections.PlainTextSection
import com.selvotec.plugin.toolwindow.logViewer.data.sections.StacktraceSection
import com.selvotec.plugin.toolwindow.logViewer.data.sections.TitleTextSection
import kotlinx.datetime.Instant

class SentryIssueEvent(private val dto: SentryEventDto): LogIssueEvent {
    override val message get() = dto.title

    /**
     * This is parsed on every read, and a dateCreated that is not in ISO-8601 instant form makes
     * Instant.parse throw.
     */
    override val date get() = Instant.parse(dto.dateCreated)

    override val level get() = LogIssueEvent.guessSeverity(dto.level)

    override val sections: List<EventSection> get() {
        val sections = mutableListOf<EventSection>()
        for (entry in dto.entries) {
            // Entries of any other type add no section.
            when (entry.type) {
                "exception" -> parseExceptionEntry(entry)?.let { sections += it }
                "message" -> parseMessageEntry(entry)?.let { sections += it }
            }
        }

        // Missing geo fields are rendered as the text "null" inside the string template.
        dto.user?.geo?.let { geo ->
            sections += MetadataSection("Geo", "${geo.countryCode}: ${geo.region}, ${geo.city}")
        }

        dto.contexts.asJsonObject?.run {
            sections += MetadataSection(asMap())
        }

        return sections
    }

    override val textForAi: String get() {
        // An entry with no exception values adds an empty string, so entries [message, exception]
        // give "\n" followed by the trace.
        return dto.entries.joinToString("\n") {
            getStackTracesAsString(it).orEmpty()
        }
    }

    /**
     * Parses the "Exception" entry type, which contains the stack trace.
     */
    private fun parseExceptionEntry(entry: SentryEntryDto): List<EventSection>? {
        val entryData = entry.data.asJsonObject ?: return null
        // The reversed order lets the index i > 0 below label each later exception as a cause of
        // the one before it.
        val exceptions = entryData.getAsJsonArray("values")?.reversed() ?: return null

        val sections = mutableListOf<EventSection>()

        for ((i, exceptionEl) in exceptions.withIndex()) {
            val exception = exceptionEl.asJsonObject ?: continue

            val type = exception.getStringProperty("type")
            val message = exception.getStringProperty("value")
            // Skipped values still advance i, so the "Caused by" title depends on position in the
            // reversed list, not on how many sections were already added.
            val stackTrace = exception.getAsJsonObject("stacktrace") ?: continue

            val frames = stackTrace.getAsJsonArray("frames") ?: continue

            val entryFrames = getFrames(frames)
            // Null if the frames array is empty or every frame is skipped; getFrames already
            // reversed the list, so the first element is the innermost call.
            val callSite = entryFrames.firstOrNull()

            if (i > 0) {
                sections += TitleTextSection("Caused by previous exception:\n")
            }

            // The code is fixed at "0", and a non-numeric lineNo becomes a null line through
            // toIntOrNull.
            sections += ExceptionSection(
                className = type,
                code = "0",
                message = message.orEmpty(),
                file = callSite?.fileName,
                line = callSite?.lineNo?.toIntOrNull()
            )

            sections += StacktraceSection(listOf(
                StacktraceSection.Stack(type, message, entryFrames)
            ))
        }

        return sections
    }

    private fun getStackTracesAsString(entry: SentryEntryDto): String? {
        val entryData = entry.data.asJsonObject ?: return null
        val exceptions = entryData.getAsJsonArray("values")?.reversed() ?: return null

        return exceptions.mapNotNull { exceptionEl ->
            val exception = exceptionEl.asJsonObject ?: return@mapNotNull null
            val type = exception.getStringProperty("type")
            val message = exception.getStringProperty("value")
            val stackTrace = exception.getAsJsonObject("stacktrace") ?: return@mapNotNull null
            // A null type or message is rendered as "null" by the template.
            val stackTraceHeader = "$type: $message"
            val frames = stackTrace.getAsJsonArray("frames") ?: return@mapNotNull null
            stackTraceHeader to getFrames(frames)
        }.joinToString("\n") { (header, frames) ->
            "$header\n" + frames.joinToString("\n") { it.asString }
        }
    }

    /**
     * Each frame object becomes a Call, using filename and falling back to module. The list is
     * reversed so the array's last element comes first. A null array gives an empty list, and
     * frames that are not objects are dropped.
     */
    private fun getFrames(frames: JsonArray?): List<StacktraceSection.Call> {
        if (frames == null) return emptyList()
        return frames.mapNotNull { frameEl ->
            val frame = frameEl.asJsonObject ?: return@mapNotNull null

            val filename = frame.getStringProperty("filename") ?: frame.getStringProperty("module")
            val lineNo = frame.getStringProperty("lineNo")
            val function = frame.getStringProperty("function")

            StacktraceSection.Call(filename, lineNo, function)
        }.reversed()
    }

    /**
     * Parses the "Message" entry type.
     * Mostly contains a single string message.
     */
    private fun parseMessageEntry(entry: SentryEntryDto): PlainTextSection? {
        val entryData = entry.data.asJsonObject ?: return null

        // The "formatted" text is preferred over the raw "message", and blank results are rejected
        // below.
        val message = entryData.getStringProperty("formatted")
            ?: entryData.getStringProperty("message")
            ?: return null

        return if (message.isBlank()) null else PlainTextSection(message)
    }

    private fun JsonObject.getStringProperty(name: String): String? {
        // A missing key and an explicit JSON null both yield null.
        val element = this[name] ?: return null
        return if (element.isJsonNull) null else element.asString
    }
}
