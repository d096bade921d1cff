package com.selvotec.plugin.extension.settings

import com.intellij.util.messages.Topic

/** Told when what the plug-in knows of the framework project (version, kind) may have changed. */
interface LaravelInfoChanged {
    companion object {
        @JvmField
        val TOPIC: Topic<LaravelInfoChanged> = Topic.create("Laravel info changed", LaravelInfoChanged::class.java)
    }

    /**
     * Called on each subscriber; afterProjectOpen publishes it on every open.
     */
    fun changed()
}
