/*
 * Shows a text as a title preceded by an 8-unit space; it reports the same TEXT type as
 * PlainTextSection and does not use the settings.
 */
package com.selvotec.plugin.toolwindow.logViewer.data.sections

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.toolwindow.logViewer.data.ContentSegment
import com.selvotec.plugin.toolwindow.logViewer.data.EventSection

class TitleTextSection(private val text: String) : EventSection {

    override val type: EventSection.Type
        get() = EventSection.Type.TEXT

    override fun getContentSegments(settings: LaravelIdeaSettings): List<ContentSegment> {
        return listOf(
            ContentSegment.Space(8),
            ContentSegment.TitleText(text)
        )
    }
}
