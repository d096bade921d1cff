/*
 * Builds the Swing card for one log event: a header with the level icon, the message coloured by
 * severity, the date and an optional copy button, above a read-only text pane filled from the
 * event's segments. The segments are computed once; render() clears the pane and rewrites it from
 * them. Links, groups and tooltips are stored as custom character attributes on each run of text.
 * The pane's mouse handlers read those attributes at the pointer to follow a link, fold or unfold
 * a group, pick the cursor, or show the tooltip. Unfolding changes expandedGroups and re-runs
 * render().
 */
package com.selvotec.plugin.toolwindow.logViewer.ui

import com.intellij.util.ui.JBUI
import com.lorlalin.plugin_pack.date.asTimeAgo
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.toolwindow.logViewer.data.ContentSegment
import com.selvotec.plugin.toolwindow.logViewer.data.LogIssueEvent
import kotlinx.datetime.toJavaInstant
import java.awt.BorderLayout
import java.awt.Cursor
import java.awt.Dimension
import java.awt.Toolkit
import java.awt.datatransfer.StringSelection
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextArea
import javax.swing.JTextPane
import javax.swing.JViewport
import javax.swing.SwingUtilities
import javax.swing.text.SimpleAttributeSet
import javax.swing.text.StyleConstants

/**
 * One event as a card: level icon, message and date on top, then each section's segments as
 * wrapping text with links, tooltips and foldable groups.
 */
class EventCard(
    private val event: LogIssueEvent,
    private val settings: LaravelIdeaSettings,
    private val isAiPluginInstalled: Boolean,
) {
    /**
     * The segments are parsed into this pane by render(), which the component's initializer calls.
     */
    private val body = SegmentsPane()

    /** Groups the user unfolded; they stay open when the text is rebuilt. */
    private val expandedGroups = mutableSetOf<ContentSegment.CollapsedGroup>()

    /** Built once: sections parse the event's text, and a rebuild must keep the same group objects. */
    private val sectionSegments = event.sections.map { it.getContentSegments(settings) }

    /** No taller than its content, so cards stack at the top of the detail list. */
    val component: JComponent = object : JPanel(BorderLayout()) {
        // preferredSize is read on each call, so the limit follows the height after a group is
        // folded or unfolded; the width stays unbounded.
        override fun getMaximumSize() = Dimension(Int.MAX_VALUE, preferredSize.height)
    }.apply {
        // The 10/12 padding sits inside a one-pixel bottom line that separates stacked cards;
        // customLine has no left or right side, so the line runs under the whole card.
        border = JBUI.Borders.merge(
            JBUI.Borders.empty(10, 12),
            JBUI.Borders.customLine(LogViewerTheme.borderLineColor, 0, 0, 1, 0),
            true
        )
        add(createHeader(), BorderLayout.NORTH)
        add(body, BorderLayout.CENTER)
        // render() runs while the card is built. Kotlin initializes properties in declaration
        // order, so body, expandedGroups and sectionSegments must stay declared above component,
        // or they would still be null here.
        render()
    }

    private fun createHeader(): JComponent = JPanel(BorderLayout()).apply {
        isOpaque = false
        border = JBUI.Borders.empty(0, 0, 6, 0)
        // Top alignment keeps the icon beside the first line when the message wraps.
        add(JLabel(event.level.icon).apply { border = JBUI.Borders.emptyRight(8); verticalAlignment = JLabel.TOP }, BorderLayout.WEST)
        // A non-editable, transparent JTextArea, so a long message wraps at word boundaries.
        add(JTextArea(event.message).apply {
            isEditable = false
            isOpaque = false
            lineWrap = true
            wrapStyleWord = true
            font = LogViewerTheme.EventCard.titleFont
            foreground = levelColor()
        }, BorderLayout.CENTER)
        add(JPanel(BorderLayout()).apply {
            isOpaque = false
            add(JLabel(dateText()).apply {
                font = LogViewerTheme.smallFont
                foreground = LogViewerTheme.muteTextColor
                border = JBUI.Borders.emptyLeft(8)
            }, BorderLayout.NORTH)
            // Without the AI plugin, only the date sits in the right column.
            if (isAiPluginInstalled) add(createAiButton(), BorderLayout.SOUTH)
        }, BorderLayout.EAST)
    }

    /**
     * Every level except ERROR and WARNING uses the normal text colour.
     */
    private fun levelColor() = when (event.level) {
        LogIssueEvent.Severity.ERROR -> LogViewerTheme.errorColor
        LogIssueEvent.Severity.WARNING -> LogViewerTheme.warningColor
        else -> LogViewerTheme.textColor
    }

    /**
     * The absolute time is formatted in the system time zone by DATE_FORMAT, followed by the
     * relative age in parentheses.
     */
    private fun dateText(): String =
        DATE_FORMAT.format(event.date.toJavaInstant()) + " (" + event.date.asTimeAgo() + ")"

    /** The assistant reads its chat input; the event goes to the clipboard to be pasted there. */
    private fun createAiButton() = JButton("Copy for AI Assistant").apply {
        toolTipText = "Copies the event with its trace, to paste into the AI Assistant chat"
        addActionListener { Toolkit.getDefaultToolkit().systemClipboard.setContents(StringSelection(event.textForAi), null) }
    }

    /**
     * Rebuilds the text from the segments. A section starts on a new line, unless the one before
     * ends in a space: a title such as "Caused by previous exception: " leads into the next section.
     */
    private fun render() {
        // Clearing the text also drops every attribute run, so the document is rebuilt from
        // nothing.
        body.text = ""
        for (segments in sectionSegments) {
            // An empty section is skipped so that it adds no stray line break.
            if (segments.isEmpty()) continue
            // Examples: if the text ends "exception: ", the last character is whitespace and no
            // break is added. If it ends "Foo", a break is added. If the pane is empty,
            // lastOrNull() is null, the test fails, and nothing is added before the first section.
            if (body.text.lastOrNull()?.isWhitespace() == false) append("\n", SimpleAttributeSet())
            segments.forEach { render(it) }
        }
        // Folding changes the text's height, so the layout is redone and the pane is repainted.
        body.revalidate()
        body.repaint()
    }

    private fun render(segment: ContentSegment) {
        when (segment) {
            is ContentSegment.PlainText -> append(segment.text, style(tooltip = segment.tooltip))
            is ContentSegment.ColoredText -> append(segment.text, style(tooltip = segment.tooltip).apply {
                StyleConstants.setForeground(this, segment.color)
            })
            is ContentSegment.TitleText -> append(segment.text, style(tooltip = segment.tooltip).apply {
                StyleConstants.setBold(this, true)
            })
            // A blank line whose height is the space asked for.
            is ContentSegment.Space -> append("\n", style(tooltip = null).apply {
                // The size is scaled for HiDPI, so the gap keeps its look on every screen.
                StyleConstants.setFontSize(this, JBUI.scale(segment.size))
            })
            is ContentSegment.Hyperlink -> append(segment.text, style(tooltip = segment.tooltip).apply {
                StyleConstants.setForeground(this, segment.color)
                StyleConstants.setUnderline(this, true)
                // The segment itself is stored, so click() can call its onClick with its data.
                addAttribute(LINK, segment)
            })
            is ContentSegment.CollapsedGroup -> {
                // Membership holds across renders only because sectionSegments keeps the same
                // group objects.
                val expanded = segment in expandedGroups
                append((if (expanded) "▾ " else "▸ ") + segment.label + "\n", style(tooltip = if (expanded) "Fold" else "Unfold").apply {
                    StyleConstants.setForeground(this, LogViewerTheme.muteTextColor)
                    addAttribute(GROUP, segment)
                })
                // Children are rendered through the same method, so nested groups fold on their
                // own.
                if (expanded) segment.segments.forEach { render(it) }
            }
        }
    }

    /**
     * Every run gets the detail font's family and size from the theme, not the pane's default
     * font.
     */
    private fun style(tooltip: String?) = SimpleAttributeSet().apply {
        StyleConstants.setFontFamily(this, LogViewerTheme.EventCard.Detail.plainFont.family)
        StyleConstants.setFontSize(this, LogViewerTheme.EventCard.Detail.plainFont.size)
        if (tooltip != null) addAttribute(TOOLTIP, tooltip)
    }

    private fun append(text: String, attributes: SimpleAttributeSet) {
        // Text is always appended at the end of the document.
        body.document.insertString(body.document.length, text, attributes)
    }

    private fun click(position: Int) {
        // Reads the attribute run under the offset. A link with null data does nothing, and a run
        // may be a link or a group.
        val attributes = body.styledDocument.getCharacterElement(position).attributes
        (attributes.getAttribute(LINK) as? ContentSegment.Hyperlink)?.let { link -> link.data?.let { link.onClick(it) } }
        (attributes.getAttribute(GROUP) as? ContentSegment.CollapsedGroup)?.let { group ->
            if (!expandedGroups.remove(group)) expandedGroups.add(group)
            // remove() returns false when the group was folded, so the call above toggles it; the
            // whole text is then rebuilt.
            render()
        }
    }

    /**
     * Read-only wrapping text. It takes the width of the scroll pane it sits in, so long lines wrap
     * instead of running off the card.
     */
    private inner class SegmentsPane : JTextPane() {
        init {
            isEditable = false
            isOpaque = false
            border = JBUI.Borders.empty()
            // A non-null tooltip text registers the pane with Swing's tooltip manager, so
            // getToolTipText(MouseEvent) is consulted.
            toolTipText = ""
            val mouse = object : MouseAdapter() {
                // viewToModel2D gives the nearest offset, so a click past the end of a line hits
                // that line's last character.
                override fun mouseClicked(e: MouseEvent) = click(viewToModel2D(e.point))

                override fun mouseMoved(e: MouseEvent) {
                    val attributes = styledDocument.getCharacterElement(viewToModel2D(e.point)).attributes
                    val clickable = attributes.isDefined(LINK) || attributes.isDefined(GROUP)
                    // The hand cursor shows only over a link or a group header.
                    cursor = Cursor.getPredefinedCursor(if (clickable) Cursor.HAND_CURSOR else Cursor.TEXT_CURSOR)
                }
            }
            addMouseListener(mouse)
            addMouseMotionListener(mouse)
        }

        /** Sections escape what they put in tooltips, so tooltips are HTML. */
        override fun getToolTipText(event: MouseEvent): String? =
            (styledDocument.getCharacterElement(viewToModel2D(event.point)).attributes.getAttribute(TOOLTIP) as? String)
                ?.let { "<html>$it</html>" }

        /**
         * Example: a viewport 400 wide with card insets of 12 and 12 gives a width of 376; the
         * text is laid out at that width and its wrapped height is returned.
         */
        override fun getPreferredSize(): Dimension {
            val viewport = SwingUtilities.getAncestorOfClass(JViewport::class.java, this) as JViewport?
            val cardInsets = parent?.insets
            val width = (viewport?.width ?: 0) - (cardInsets?.let { it.left + it.right } ?: 0)
            // Before the card is placed in a viewport, or while its width is zero, the default
            // sizing is used.
            if (width <= 0) return super.getPreferredSize()
            // A huge height with a fixed width lets the text view wrap lines before the preferred
            // height is read.
            setSize(width, Short.MAX_VALUE.toInt())
            return Dimension(width, super.getPreferredSize().height)
        }
    }

    private companion object {
        /**
         * Formats the event time in the system's default zone.
         */
        val DATE_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault())
        /**
         * Keys for the custom character attributes; they must differ from one another.
         */
        const val LINK = "log-viewer-link"
        const val GROUP = "log-viewer-group"
        const val TOOLTIP = "log-viewer-tooltip"
    }
}
