/*
 * Checks how raw log text becomes events and issues. LogFileParser splits a log into entries by
 * their level headers. LogJsonSplitter separates a trailing JSON context from the message. The
 * exception text inside that context is cut into title, stack trace, previous-exception and plain
 * sections. Clusterer then tokenizes messages, masking variable parts, and groups similar events
 * into issues through a caller-supplied factory. entry builds one header line with a fixed
 * timestamp, so every test feeds the parser the same format.
 */
package com.selvotec.plugin.toolwindow.logViewer

import com.google.gson.Gson
import com.intellij.openapi.vfs.VirtualFile
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.testing.openFixture
import com.selvotec.plugin.toolwindow.logViewer.clustering.Clusterer
import com.selvotec.plugin.toolwindow.logViewer.data.ContentSegment
import com.selvotec.plugin.toolwindow.logViewer.data.LogIssue
import com.selvotec.plugin.toolwindow.logViewer.data.LogIssueEvent
import com.selvotec.plugin.toolwindow.logViewer.data.LogIssueEvent.Severity
import com.selvotec.plugin.toolwindow.logViewer.data.matchers.IssueEventsMatcher
import com.selvotec.plugin.toolwindow.logViewer.data.sections.ExceptionSection
import com.selvotec.plugin.toolwindow.logViewer.data.sections.PlainTextSection
import com.selvotec.plugin.toolwindow.logViewer.data.sections.StacktraceSection
import com.selvotec.plugin.toolwindow.logViewer.data.sections.TitleTextSection
import com.selvotec.plugin.toolwindow.logViewer.providers.files.ExceptionTitleSectionParser
import com.selvotec.plugin.toolwindow.logViewer.providers.files.FileStacktraceParser
import com.selvotec.plugin.toolwindow.logViewer.providers.files.LogFileParser
import com.selvotec.plugin.toolwindow.logViewer.providers.files.LogJsonSplitter
import kotlin.io.path.createTempFile
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNull

class LogParsingRulesTest {
    private fun entry(level: String, message: String) = "[2025-05-12 10:00:00] production.$level: $message\n"

    @Test
    fun `every framework level starts an entry and the cap keeps the newest entries`() {
        val levels = listOf("DEBUG", "INFO", "NOTICE", "WARNING", "ERROR", "CRITICAL", "ALERT", "EMERGENCY")
        // Text before the first header belongs to no entry and is dropped. Each entry's second
        // line stays out of its message.
        val text = "left over from a rotated file\n" + levels.joinToString("") { entry(it, "$it happened\nsecond line") }
        val events = LogFileParser.getEvents(text)
        assertEquals(levels.map { "$it happened" }, events.map { it.message })
        // Levels fold into three severities: DEBUG, INFO and NOTICE become INFO, WARNING stays,
        // and ERROR through EMERGENCY become ERROR.
        assertEquals(listOf(Severity.INFO, Severity.INFO, Severity.INFO, Severity.WARNING) + List(4) { Severity.ERROR }, events.map { it.level })

        val file = createTempFile(suffix = ".log").toFile().apply { writeText(text); deleteOnExit() }
        // With a cap of 2 the file keeps its last two entries, the newest ones at its end.
        assertEquals(listOf("ALERT happened", "EMERGENCY happened"), LogFileParser.getEvents(VirtualFile(file), 2).map { it.message })
    }

    @Test
    fun `the JSON context splits off the message, with or without an exception`() {
        // The message is trimmed before the context. The exception string is unescaped, newline
        // and quotes included, and other keys land in unknown.
        val withException = LogJsonSplitter.split("Order {id} failed {\"exception\":\"first\nsecond \\\"quoted\\\"\",\"userId\":7} ")!!
        assertEquals("Order {id} failed", withException.message)
        assertEquals("first\nsecond \"quoted\"", withException.json.exception)
        assertEquals(setOf("userId"), withException.json.unknown.keys)

        val contextOnly = LogJsonSplitter.split("Worker restarted {\"queue\":\"emails\"}")!!
        // Without an exception key, exception is the empty string and the other keys still go to
        // unknown.
        assertEquals("" to setOf("queue"), contextOnly.json.exception to contextOnly.json.unknown.keys)
        // Braces that do not hold valid JSON give null, as does a message with no braces.
        assertNull(LogJsonSplitter.split("Braces {but no JSON}"))
        assertNull(LogJsonSplitter.split("No context at all"))

        // A context without an exception is still shown, as the metadata section's keys.
        val event = LogFileParser.getEvents(entry("NOTICE", "Worker restarted {\"queue\":\"emails\",\"jobs\":12}")).single()
        val settings = LaravelIdeaSettings.getInstance(openFixture())
        val shown = event.sections.single().getContentSegments(settings)
        // Keys are listed after a Metadata heading and joined by comma-space, with a closing
        // newline.
        assertEquals(listOf("Metadata\n", "queue", ", ", "jobs", "\n"), shown.map { it.text() })
        // A key's value sits in its tooltip, HTML-escaped.
        assertEquals("&quot;emails&quot;", (shown[1] as ContentSegment.ColoredText).tooltip)
    }

    @Test
    fun `exception text becomes title, trace and previous-exception sections`() {
        val exception = """
            [object] (Illuminate\Database\QueryException(code: 42S02): Table 'shop.orders' missing (SQL: select * at x) at /vendor/laravel/framework/src/Illuminate/Database/Connection.php:829)
            [stacktrace]
            #0 /app/Models/Order.php(14): Illuminate\Database\Connection->select('select * from...', Array)
            #1 [internal function]: App\Models\Order->scopeOpen(Object(Illuminate\Database\Query\Builder))
            #2 {main}

            [previous exception] [object] (PDOException(code: 0): SQLSTATE[42S02] at /vendor/laravel/framework/src/Illuminate/Database/Connection.php:600)
            Some closing words
        """.trimIndent()
        // Gson encodes the exception the way a JSON log context would, escaping its newlines and
        // quotes.
        val sections = LogFileParser.getEvents(entry("ERROR", "Query failed " + Gson().toJson(mapOf("exception" to exception)))).single().sections
        // The title becomes an ExceptionSection and the trace a StacktraceSection. A title section
        // then introduces the previous exception's own ExceptionSection, and trailing text stays
        // plain.
        assertEquals(
            listOf(ExceptionSection::class, StacktraceSection::class, TitleTextSection::class, ExceptionSection::class, PlainTextSection::class),
            sections.map { it::class }
        )
        val title = assertIs<ExceptionSection>(sections[0])
        // The location is cut at the last at: the message keeps its inner at x and parentheses,
        // the code stays a string, and the line becomes the Int 829.
        assertEquals(
            listOf("Illuminate\\Database\\QueryException", "42S02", "Table 'shop.orders' missing (SQL: select * at x)", "/vendor/laravel/framework/src/Illuminate/Database/Connection.php", 829),
            listOf(title.className, title.code, title.message, title.file, title.line)
        )
        // A title with no at-file:line location falls back to plain text.
        assertIs<PlainTextSection>(ExceptionTitleSectionParser.parse("[object] (NoLocation(code: 0): message)"))

        // The parser returns a list of traces; this input holds exactly one.
        val frames = FileStacktraceParser.parse("#0 /app/Models/Order.php(14): Order->open()\n#1 [internal function]: Order->scope()\n#2 {main}").single().calls
        // A frame with a file prints as call at file:line. Internal functions and {main} print the
        // call alone.
        assertEquals(
            listOf("Order->open() at /app/Models/Order.php:14", "Order->scope()", "{main}"),
            frames.map { it.asString }
        )
        // Only the frame in an /app file counts as project code; the frames without a file count
        // as vendor.
        assertEquals(listOf(false, true, true), frames.map { it.isVendor })
    }

    @Test
    fun `messages that differ only in numbers, addresses, dates and ids group into one issue`() {
        val clusterer = Clusterer(similarityThreshold = 0.5)
        // Words are lowercased. An address with its port becomes one IP token, and a date with its
        // time becomes one DATE token.
        assertEquals(
            listOf("job", "<NUM>", "from", "<IP>", "at", "<DATE>", "id", "<UUID>"),
            clusterer.tokenize("Job 42 from 10.0.0.1:8080 at 2025-05-12 09:14:03 id 123e4567-e89b-12d3-a456-426614174000")
        )
        val messages = listOf(
            "Job 42 failed on 10.0.0.1 at 2025-05-12 09:14:03 for 123e4567-e89b-12d3-a456-426614174000",
            "Job 7 failed on 10.0.0.9 at 2025-06-01 10:00:00 for 00000000-0000-0000-0000-000000000000",
            "Mail queue is full",
        )
        val events = messages.flatMap { LogFileParser.getEvents(entry("ERROR", it)) }
        // The factory is called once per group, and issues keep the order of their first messages.
        val issues = clusterer.groupIntoIssues(events) { group -> TestIssue(group.map { it.message }) }
        // After masking, the first two messages match and form one issue; the mail message stands
        // alone.
        assertEquals(listOf(messages.take(2), messages.drop(2)), issues.map { (it as TestIssue).messages })
        // A later batch, as on refresh, is grouped on its own.
        assertEquals(listOf(messages.drop(2)), clusterer.groupIntoIssues(events.drop(2)) { group -> TestIssue(group.map { it.message }) }.map { (it as TestIssue).messages })
    }

    /**
     * A minimal issue that only records its grouped messages, with no icon and no events.
     */
    private class TestIssue(val messages: List<String>) : LogIssue {
        override val name = messages.first()
        override val icon = null
        override fun getEvents(matcher: IssueEventsMatcher) = emptyList<LogIssueEvent>()
    }

    /**
     * Extracts display text from the segment kinds used above; any other kind falls back to
     * toString.
     */
    private fun ContentSegment.text() = when (this) {
        is ContentSegment.PlainText -> text
        is ContentSegment.ColoredText -> text
        is ContentSegment.TitleText -> text
        else -> toString()
    }
}
