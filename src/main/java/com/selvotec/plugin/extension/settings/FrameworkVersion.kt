package com.selvotec.plugin.extension.settings

import com.selvotec.plugin.common.composer.getVersionString

/** The framework's version as major * 100 + minor, as composer constraints are read; 0 when unknown. */
class FrameworkVersion(private val version: Int) {
    /** `Storage::build()` and the other on-demand builders came with 9.x. */
    fun supportsFacadeBuilders(): Boolean = version >= 900

    /** Models may declare Fillable, Guarded and the like as class attributes from 13.x on. */
    fun hasNewLaravel13Attributes(): Boolean = version >= 1300

    override fun toString(): String = getVersionString(version)
}
