/*
 * Building blocks of rendered log content: plain, colored or title text runs, gaps, links, and
 * nested collapsible groups of further segments.
 */
package com.selvotec.plugin.toolwindow.logViewer.data

import java.awt.Color

sealed interface ContentSegment {
    data class PlainText(val text: String, val tooltip: String? = null) : ContentSegment
    data class ColoredText(val text: String, val color: Color, val tooltip: String? = null) : ContentSegment
    data class TitleText(val text: String, val tooltip: String? = null) : ContentSegment
    data class Space(val size: Int) : ContentSegment
    /**
     * Hyperlink and CollapsedGroup are plain classes, so unlike the data-class cases they compare
     * by identity rather than by their fields.
     */
    class Hyperlink(
        val text: String,
        val data: ClickableReference?,
        val color: Color,
        val tooltip: String? = null,
        val onClick: (ClickableReference) -> Unit,
    ) : ContentSegment
    class CollapsedGroup(val label: String, val segments: List<ContentSegment>) : ContentSegment
}
