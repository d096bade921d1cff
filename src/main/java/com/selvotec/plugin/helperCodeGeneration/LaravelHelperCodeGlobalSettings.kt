package com.selvotec.plugin.helperCodeGeneration

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage

/** The helper-code switches that hold for every project of the IDE. */
@State(name = "LaravelHelperCodeGlobalSettings", storages = [Storage("laravelHelperCode.xml")])
class LaravelHelperCodeGlobalSettings : PersistentStateComponent<LaravelHelperCodeGlobalSettings> {
    companion object {
        /** Null where the application has not registered the service. */
        @JvmStatic
        fun getInstance(): LaravelHelperCodeGlobalSettings? =
            ApplicationManager.getApplication().getService(LaravelHelperCodeGlobalSettings::class.java)
    }

    /** Show the Eloquent model preview instead of the helper code. */
    var showEloquentModel: Boolean = false
    var generateHelperCode: Boolean = true

    /**
     * The service is its own state: the IDE stores its public vars, so each var here is a
     * persisted setting.
     */
    override fun getState(): LaravelHelperCodeGlobalSettings = this

    override fun loadState(state: LaravelHelperCodeGlobalSettings) {
        // A setting added above must also be copied here, or its stored value is dropped on load.
        showEloquentModel = state.showEloquentModel
        generateHelperCode = state.generateHelperCode
    }
}
