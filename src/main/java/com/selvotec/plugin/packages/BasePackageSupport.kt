package com.selvotec.plugin.packages

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.dynamic.LaravelIdeaDynamicConfig

/** The plug-in's support of one Composer package. */
abstract class BasePackageSupport {
    /** Adds what the package brings (views, routes, components, ...); most bring nothing there. */
    open fun updateDynamicConfig(settings: LaravelIdeaSettings, config: LaravelIdeaDynamicConfig) {}
}
