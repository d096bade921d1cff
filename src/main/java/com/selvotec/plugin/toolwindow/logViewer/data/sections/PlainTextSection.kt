/*
 * Splits free text into plain segments and file-location hyperlinks, so that paths written as
 * path:line become clickable.
 */
package com.selvotec.plugin.toolwindow.logViewer.data.sections

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.toolwindow.logViewer.data.ContentSegment
import com.selvotec.plugin.toolwindow.logViewer.data.EventSection
import com.selvotec.plugin.toolwindow.logViewer.ui.LogViewerTheme
import com.selvotec.plugin.toolwindow.logViewer.ui.ProjectFileOpener

class PlainTextSection(private val text: String) : EventSection {

    companion object {
        /**
         * Matches an absolute path, either in drive-letter form such as C:/x or starting with /,
         * with no whitespace or colon inside, followed by a colon and the line digits; group 1 is
         * the path and group 2 the line.
         */
        private val fileReferenceText = Regex("([A-Za-z]:/[^\\s:]+|/[^\\s:]+):(\\d+)")
    }

    override val type: EventSection.Type
        get() = EventSection.Type.TEXT

    override fun getContentSegments(settings: LaravelIdeaSettings): List<ContentSegment> {
        val opener = ProjectFileOpener(settings)

        return buildList {
            val matches = fileReferenceText.findAll(text)
            // This return leaves the whole method, so text with no match becomes a single plain
            // segment.
            if (matches.none()) return listOf(ContentSegment.PlainText(text))
            var textPositionIndex = 0
            matches.forEach {
                if (it.range.first > textPositionIndex) {
                    add(ContentSegment.PlainText(text.substring(textPositionIndex, it.range.first)))
                }

                val (file, line) = it.destructured
                add(opener.createHyperlink(file, line.toInt(), LogViewerTheme.EventCard.Stacktrace.appLinkColor))

                textPositionIndex = it.range.last + 1
            }
            if (textPositionIndex < text.length) {
                add(ContentSegment.PlainText(text.substring(textPositionIndex, text.length)))
            }
        }
    }
}
