package com.selvotec.plugin.toolwindow.logViewer.data.sections

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.toolwindow.logViewer.data.ContentSegment
import com.selvotec.plugin.toolwindow.logViewer.data.EventSection
import com.selvotec.plugin.toolwindow.logViewer.ui.LogViewerTheme
import com.selvotec.plugin.toolwindow.logViewer.ui.ProjectFileOpener

/**
 * The frames of one or more stacks, innermost call first. Runs of vendor frames fold into one
 * collapsed group, so the application's own frames, where the fix usually is, stay in view.
 */
class StacktraceSection(private val stacks: List<Stack>) : EventSection {

    /** One thrown exception's trace; file logs give the type and message in their own section. */
    class Stack(val type: String?, val message: String?, val calls: List<Call>)

    /**
     * [lineNo] stays text; only a numeric one makes the location a link.
     */
    class Call(val fileName: String?, val lineNo: String?, val function: String?) {
        /** The frame as one line of text, e.g. "App\Foo->bar() at /app/Foo.php:12". */
        val asString: String
            get() = listOfNotNull(function, fileName?.let { if (lineNo != null) "at $it:$lineNo" else "at $it" })
                .joinToString(" ")

        /**
         * Frames in the vendor folder are libraries; frames without a file are PHP's own ({main},
         * internal functions). Neither is where the user's code is.
         */
        val isVendor: Boolean
            get() = fileName == null || fileName.replace('\\', '/').contains("/vendor/") || fileName.startsWith("vendor/")
    }

    override val type: EventSection.Type
        get() = EventSection.Type.STACKTRACE

    override fun getContentSegments(settings: LaravelIdeaSettings): List<ContentSegment> {
        val opener = ProjectFileOpener(settings)
        return buildList {
            for (stack in stacks) {
                if (stack.message != null) add(ContentSegment.PlainText(stack.message + "\n"))
                var vendorRun = mutableListOf<ContentSegment>()
                var vendorFrames = 0
                fun flushVendorRun() {
                    // With no vendor frames pending, no empty group is added.
                    if (vendorFrames == 0) return
                    // E.g. "1 vendor frame" or "3 vendor frames".
                    add(ContentSegment.CollapsedGroup("$vendorFrames vendor frame${if (vendorFrames == 1) "" else "s"}", vendorRun))
                    // A new list rather than clear(): the CollapsedGroup just added keeps the old
                    // one.
                    vendorRun = mutableListOf()
                    vendorFrames = 0
                }
                for (call in stack.calls) {
                    if (call.isVendor) {
                        vendorRun.addAll(frameSegments(call, opener, vendor = true))
                        vendorFrames++
                    } else {
                        flushVendorRun()
                        addAll(frameSegments(call, opener, vendor = false))
                    }
                }
                // Vendor frames at the end of a stack fold too, such as {main}; a run never spans
                // two stacks.
                flushVendorRun()
            }
        }
    }

    /** "function at file:line", the location a link when the line is known. */
    private fun frameSegments(call: Call, opener: ProjectFileOpener, vendor: Boolean): List<ContentSegment> {
        val theme = LogViewerTheme.EventCard.Stacktrace
        return buildList {
            add(ContentSegment.ColoredText(call.function ?: "?", if (vendor) theme.vendorLineColor else theme.appLineColor))
            // A line that is not a number shows the file as plain text.
            val line = call.lineNo?.toIntOrNull()
            if (call.fileName != null) {
                add(ContentSegment.PlainText(" at "))
                if (line != null) {
                    add(opener.createHyperlink(call.fileName, line, if (vendor) theme.vendorLinkColor else theme.appLinkColor))
                } else {
                    add(ContentSegment.PlainText(call.fileName))
                }
            }
            add(ContentSegment.PlainText("\n"))
        }
    }
}
