/*
 * One part of a log event's details, tagged with a kind and rendered into content segments using
 * the settings.
 */
package com.selvotec.plugin.toolwindow.logViewer.data

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

interface EventSection {
    enum class Type {
        TEXT,
        STACKTRACE,
        METADATA,
        EXCEPTION,
    }

    val type: Type
    fun getContentSegments(settings: LaravelIdeaSettings): List<ContentSegment>
}
