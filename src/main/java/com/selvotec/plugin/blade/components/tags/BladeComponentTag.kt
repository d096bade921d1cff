package com.selvotec.plugin.blade.components.tags

/** A component tag that Blade files may use. */
interface BladeComponentTag
