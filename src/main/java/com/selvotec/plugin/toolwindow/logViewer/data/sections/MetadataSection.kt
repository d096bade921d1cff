/*
 * Renders a map of key/value pairs as a Metadata title followed by one orange-keyed entry per
 * pair, separated by commas and ending with a newline; an empty map yields no segments.
 */
package com.selvotec.plugin.toolwindow.logViewer.data.sections

import com.intellij.ui.JBColor
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.toolwindow.logViewer.data.ContentSegment
import com.selvotec.plugin.toolwindow.logViewer.data.EventSection
import com.lorlalin.plugin_pack.strings.escapeHtml

class MetadataSection(
    private val data: Map<String, Any>
) : EventSection {

    constructor(key: String, value: Any) : this(mapOf(key to value))

    override val type: EventSection.Type
        get() = EventSection.Type.METADATA

    override fun getContentSegments(settings: LaravelIdeaSettings): List<ContentSegment> {
        if (data.isEmpty()) return emptyList()
        return buildList {
            add(ContentSegment.TitleText("Metadata\n"))
            // For {a=1, b=2} this gives a, ", ", b and then the newline, because the comma is
            // skipped only after index data.size - 1; each value is converted with toString and
            // HTML-escaped.
            data.toList().forEachIndexed { index, (key, value) ->
                add(ContentSegment.ColoredText(key, JBColor.ORANGE, value.toString().escapeHtml()))
                if (index != data.size - 1) {
                    add(ContentSegment.PlainText(", "))
                }
            }
            if (isNotEmpty()) add(ContentSegment.PlainText("\n"))
        }
    }
}
