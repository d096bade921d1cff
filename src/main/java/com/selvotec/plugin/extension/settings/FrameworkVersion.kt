package com.selvotec.plugin.extension.settings

import com.selvotec.plugin.common.composer.getVersionString

/** The framework's version as major * 100 + minor, as composer constraints are read; 0 when unknown. */
class FrameworkVersion(private val version: Int) {
    /** `Storage::build()` and the other on-demand builders came with 9.x. */
    fun supportsFacadeBuilders(): Boolean = version >= 900

    /** Anonymous components may be a folder's `index` view since 9.x. */
    val hasComponentsIndexFileSuffix: Boolean get() = version >= 900

    /** Model attributes such as `#[UseModel]` on factories came with 13.x. */
    fun hasNewLaravel13Attributes(): Boolean = version >= 1300

    /** `<x-…>` components came with 7.x. */
    fun bladeComponents(): Boolean = version >= 700

    /** The `<x-slot:name>` form of named slots came with 8.56. */
    fun supportsNewXSlotSyntax(): Boolean = version >= 856

    /**
     * Goes back through the composer helper. Comparisons above are plain integers: 8.99 is 899,
     * below 900, and 10.0 is 1000.
     */
    override fun toString(): String = getVersionString(version)
}
