package com.selvotec.plugin.extension.settings.dynamic.blade.fromConfig

/** Blade components that a package lists in one of its config files. */
interface BladeComponentsFromConfig
