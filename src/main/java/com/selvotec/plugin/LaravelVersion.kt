package com.selvotec.plugin

import com.selvotec.plugin.extension.settings.FrameworkVersion

/** Feature gates of the framework's versions, in the call form of the Blade completion. */
object LaravelVersion {
    /**
     * Delegates to the version; this object only gives the checks a static call form.
     */
    fun bladeComponents(version: FrameworkVersion): Boolean = version.bladeComponents()

    fun supportsNewXSlotSyntax(version: FrameworkVersion): Boolean = version.supportsNewXSlotSyntax()
}
