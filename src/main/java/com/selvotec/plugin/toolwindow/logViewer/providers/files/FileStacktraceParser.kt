package com.selvotec.plugin.toolwindow.logViewer.providers.files

import com.selvotec.plugin.toolwindow.logViewer.data.sections.StacktraceSection

/**
 * Reads the trace PHP prints for an exception, as the framework logs it after "[stacktrace]":
 * ```
 * #0 /app/Http/Controllers/OrderController.php(25): App\Services\Payment->charge(Object(App\Models\Order))
 * #1 [internal function]: App\Http\Controllers\OrderController->store()
 * #2 {main}
 * ```
 */
object FileStacktraceParser {
    private val frameWithFile = Regex("""^#\d+ (.+?)\((\d+)\): (.*)$""")
    private val frameWithoutFile = Regex("""^#\d+ (?:\[internal function]: )?(.*)$""")

    fun parse(content: String): List<StacktraceSection.Stack> {
        // Lines that match neither pattern, such as blank lines, are dropped.
        val calls = content.lineSequence().map { it.trim() }.mapNotNull { line ->
            frameWithFile.matchEntire(line)?.destructured?.let { (file, lineNo, function) ->
                StacktraceSection.Call(file, lineNo, function)
            } ?: frameWithoutFile.matchEntire(line)?.let { StacktraceSection.Call(null, null, it.groupValues[1]) }
        }.toList()
        // Type and message stay null; the title section carries them.
        return listOf(StacktraceSection.Stack(null, null, calls))
    }
}
