/*
 * Turns one parsed exception into display segments for a log event card: a title, a link to the
 * exception class, an optional muted error code and, when both file and line are known, a link to
 * that source location. The links are built by a ProjectFileOpener that is created from the
 * settings passed in on each call.
 */
package com.selvotec.plugin.toolwindow.logViewer.data.sections

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.toolwindow.logViewer.data.ContentSegment
import com.selvotec.plugin.toolwindow.logViewer.data.EventSection
import com.selvotec.plugin.toolwindow.logViewer.ui.LogViewerTheme
import com.selvotec.plugin.toolwindow.logViewer.ui.ProjectFileOpener

class ExceptionSection(
    val className: String?,
    val code: String?,
    val message: String,
    val file: String?,
    val line: Int?
) : EventSection {

    override val type: EventSection.Type
        get() = EventSection.Type.EXCEPTION

    override fun getContentSegments(settings: LaravelIdeaSettings): List<ContentSegment> {
        // Without a class name nothing is shown, even if the message, file or line are set.
        if (className == null) return emptyList()
        val opener = ProjectFileOpener(settings)

        return buildList {
            add(ContentSegment.TitleText("Exception: "))
            add(
                opener.createExceptionClassHyperlink(
                    className,
                    LogViewerTheme.EventCard.Stacktrace.appLinkColor
                )
            )
            if (code != null) add(ContentSegment.ColoredText(" (code $code)", LogViewerTheme.muteTextColor))
            if (line != null && file != null) {
                add(ContentSegment.PlainText(" in "))
                add(opener.createHyperlink(file, line, LogViewerTheme.EventCard.Stacktrace.appLinkColor))
            }
            add(ContentSegment.PlainText("\n"))
        }
    }
}
