package com.selvotec.plugin.blade.sections

import com.intellij.util.indexing.ID

/** The search for the views whose `@section`s fill a layout's `@yield`s; only its index ID, which no index of this plug-in has, so a rebuild request drops nothing. */
object BladeChildTargetsSearch {
    /**
     * Java callers see this as a plain static field.
     */
    @JvmField
    val INDEX_KEY: ID<String, Void?> = ID.create("selvotec.blade_child_targets")
}
