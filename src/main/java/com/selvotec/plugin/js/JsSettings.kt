package com.selvotec.plugin.js

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.selvotec.plugin.extension.settings.dynamic.JsDynamicConfig

/** The project's JavaScript support; null from [getInstance] means it is off. */
@Service(Service.Level.PROJECT)
class JsSettings {
    /** Nothing of the JS support goes into the dynamic config yet. */
    @Suppress("UNUSED_PARAMETER")
    fun fillDynamicConfig(js: JsDynamicConfig) {}

    companion object {
        /**
         * One instance per project, created by the platform on first request.
         */
        fun getInstance(project: Project): JsSettings? = project.getService(JsSettings::class.java)
    }
}
