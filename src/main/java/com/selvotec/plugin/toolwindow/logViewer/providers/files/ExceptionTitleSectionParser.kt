package com.selvotec.plugin.toolwindow.logViewer.providers.files

import com.selvotec.plugin.toolwindow.logViewer.data.EventSection
import com.selvotec.plugin.toolwindow.logViewer.data.sections.ExceptionSection
import com.selvotec.plugin.toolwindow.logViewer.data.sections.PlainTextSection

/**
 * Reads the one-line exception title the framework's log formatter writes for an exception and for
 * each previous exception:
 * `[object] (App\Exceptions\PaymentFailed(code: 402): Card declined at /app/Services/Payment.php:31)`.
 * The message may itself hold parentheses, colons and " at ", so the location is taken from the end.
 */
object ExceptionTitleSectionParser {
    private val title = Regex("""^\[object] \((.+?)\(code: (.*?)\): (.*) at (.+):(\d+)\)$""")

    fun isExceptionTitle(line: String): Boolean = title.matches(line.trim())

    /** A title becomes an [ExceptionSection]; any other text stays plain text. */
    fun parse(content: String): EventSection {
        val match = title.matchEntire(content.trim()) ?: return PlainTextSection(content)
        val (className, code, message, file, line) = match.destructured
        return ExceptionSection(className, code, message, file, line.toInt())
    }
}
